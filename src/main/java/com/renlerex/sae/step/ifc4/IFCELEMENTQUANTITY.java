/*
 * Quantity set with a measurement-method label at position 4 and a raw list of physical quantities
 * at position 5. The list is returned as stored by getQuantities.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELEMENTQUANTITY extends IFCQUANTITYSET {
	protected IFCLABEL MethodOfMeasurement;
	protected List<IFCPHYSICALQUANTITY> Quantities;

	public List<IFCPHYSICALQUANTITY> getQuantities() {
		return Quantities;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MethodOfMeasurement = at(a, 4, IFCLABEL.class);
		Quantities = at(a, 5, List.class);
	}
}
