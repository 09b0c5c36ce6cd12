/*
 * Shared base for construction resource types that adds base costs and base quantity at indexes 9
 * and 10. The equipment, material, product and crew subtypes each put their PredefinedType at
 * index 11.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONSTRUCTIONRESOURCETYPE extends IFCTYPERESOURCE {
	protected List<IFCAPPLIEDVALUE> BaseCosts;
	protected IFCPHYSICALQUANTITY BaseQuantity;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BaseCosts = at(a, 9, List.class);
		BaseQuantity = at(a, 10, IFCPHYSICALQUANTITY.class);
	}
}
