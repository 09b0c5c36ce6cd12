/*
 * Adds an orientation direction read from position 4, just after the four base light attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCLIGHTSOURCEDIRECTIONAL extends IFCLIGHTSOURCE {
	protected IFCDIRECTION Orientation;

	public IFCDIRECTION getOrientation() {
		return Orientation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Orientation = at(a, 4, IFCDIRECTION.class);
	}
}
