/*
 * Adds an orientation direction read from position 4, right after the four light source
 * attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLIGHTSOURCEDIRECTIONAL extends IFCLIGHTSOURCE {
	protected IFCDIRECTION Orientation;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Orientation = at(a, 4, IFCDIRECTION.class);
	}
}
