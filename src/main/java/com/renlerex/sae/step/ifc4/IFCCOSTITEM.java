/*
 * Control for a cost item that adds its predefined type, cost values and cost quantities at
 * indexes 6, 7 and 8, after the identification IFCCONTROL sets at index 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOSTITEM extends IFCCONTROL {
	protected IFCCOSTITEMTYPEENUM PredefinedType;
	protected List<IFCCOSTVALUE> CostValues;
	protected List<IFCPHYSICALQUANTITY> CostQuantities;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 6, IFCCOSTITEMTYPEENUM.class);
		CostValues = at(a, 7, List.class);
		CostQuantities = at(a, 8, List.class);
	}
}
