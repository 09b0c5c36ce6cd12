/*
 * Extends a text literal with an extent and a box alignment, read from positions 3 and 4, straight
 * after the three positions the parent reads.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTLITERALWITHEXTENT extends IFCTEXTLITERAL {
	protected IFCPLANAREXTENT Extent;
	protected IFCBOXALIGNMENT BoxAlignment;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Extent = at(a, 3, IFCPLANAREXTENT.class);
		BoxAlignment = at(a, 4, IFCBOXALIGNMENT.class);
	}
}
