/*
 * Quantity that groups other quantities. The list at index 2 holds the members, and indices 3 to 5
 * hold discrimination, quality and usage labels, after the name and description read by
 * IFCPHYSICALQUANTITY.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPHYSICALCOMPLEXQUANTITY extends IFCPHYSICALQUANTITY {
	protected List<IFCPHYSICALQUANTITY> HasQuantities;
	protected IFCLABEL Discrimination;
	protected IFCLABEL Quality;
	protected IFCLABEL Usage;

	/**
	 * Returns the field as is, so unlike the list getters in IFCOBJECT it can return null.
	 */
	public List<IFCPHYSICALQUANTITY> getHasQuantities() {
		return HasQuantities;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		HasQuantities = at(a, 2, List.class);
		Discrimination = at(a, 3, IFCLABEL.class);
		Quality = at(a, 4, IFCLABEL.class);
		Usage = at(a, 5, IFCLABEL.class);
	}
}
