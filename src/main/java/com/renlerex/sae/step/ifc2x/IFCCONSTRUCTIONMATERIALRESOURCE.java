/*
 * Reads suppliers and a usage ratio from positions 9 and 10, directly after the positions 5 to 8
 * that IFCCONSTRUCTIONRESOURCE reads in the super call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCONSTRUCTIONMATERIALRESOURCE extends IFCCONSTRUCTIONRESOURCE {
	protected IFCACTORSELECT_VECTOR Suppliers;
	protected IFCRATIOMEASURE UsageRatio;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Suppliers = at(a, 9, IFCACTORSELECT_VECTOR.class);
		UsageRatio = at(a, 10, IFCRATIOMEASURE.class);
	}
}
