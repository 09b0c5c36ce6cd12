/*
 * Length quantity with its measured value at index 3 and a formula label at index 4. The getter
 * returns the length, or null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCQUANTITYLENGTH extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCLENGTHMEASURE LengthValue;
	protected IFCLABEL Formula;

	public IFCLENGTHMEASURE getLengthValue() {
		return LengthValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LengthValue = at(a, 3, IFCLENGTHMEASURE.class);
		Formula = at(a, 4, IFCLABEL.class);
	}
}
