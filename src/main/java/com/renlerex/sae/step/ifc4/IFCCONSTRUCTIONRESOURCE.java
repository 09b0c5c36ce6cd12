/*
 * Shared base for construction resources that adds usage time, base costs and base quantity at
 * indexes 7, 8 and 9. The equipment, material, product and crew subclasses each put their
 * PredefinedType at index 10.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONSTRUCTIONRESOURCE extends IFCRESOURCE {
	protected IFCRESOURCETIME Usage;
	protected List<IFCAPPLIEDVALUE> BaseCosts;
	protected IFCPHYSICALQUANTITY BaseQuantity;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Usage = at(a, 7, IFCRESOURCETIME.class);
		BaseCosts = at(a, 8, List.class);
		BaseQuantity = at(a, 9, IFCPHYSICALQUANTITY.class);
	}
}
