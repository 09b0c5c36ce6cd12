/*
 * Geometric item with a cartesian point location, set directly or taken from index 0 of the
 * attribute list after the superclass pass.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPLACEMENT extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCCARTESIANPOINT Location;

	public IFCCARTESIANPOINT getLocation() {
		return Location;
	}

	public void setLocation(IFCCARTESIANPOINT value) {
		Location = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Location = at(a, 0, IFCCARTESIANPOINT.class);
	}
}
