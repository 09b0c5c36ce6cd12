/*
 * Planar extent that adds an axis placement at index 2, after the X and Y sizes read by
 * IFCPLANAREXTENT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPLANARBOX extends IFCPLANAREXTENT {
	protected IFCAXIS2PLACEMENT Placement;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Placement = at(a, 2, IFCAXIS2PLACEMENT.class);
	}
}
