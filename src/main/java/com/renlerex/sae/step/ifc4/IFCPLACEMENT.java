/*
 * Geometric item whose only attribute is a location point, read from index 0 and returned as
 * stored.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPLACEMENT extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCCARTESIANPOINT Location;

	public IFCCARTESIANPOINT getLocation() {
		return Location;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Location = at(a, 0, IFCCARTESIANPOINT.class);
	}
}
