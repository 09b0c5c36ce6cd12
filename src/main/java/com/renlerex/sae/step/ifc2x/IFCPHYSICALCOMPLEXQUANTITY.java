/*
 * Quantity built from other quantities, plus discrimination, quality and usage labels. The
 * superclass fills name and description from indices 0 and 1, then this class reads indices 2 to
 * 5.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPHYSICALCOMPLEXQUANTITY extends IFCPHYSICALQUANTITY {
	protected IFCPHYSICALQUANTITY_VECTOR HasQuantities;
	protected IFCLABEL Discrimination;
	protected IFCLABEL Quality;
	protected IFCLABEL Usage;

	public IFCPHYSICALQUANTITY_VECTOR getHasQuantities() {
		return HasQuantities;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		HasQuantities = at(a, 2, IFCPHYSICALQUANTITY_VECTOR.class);
		Discrimination = at(a, 3, IFCLABEL.class);
		Quality = at(a, 4, IFCLABEL.class);
		Usage = at(a, 5, IFCLABEL.class);
	}
}
