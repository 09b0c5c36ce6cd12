/*
 * Count quantity with its measured value at index 3 and a formula label at index 4. The getter
 * returns the count, or null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCQUANTITYCOUNT extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCCOUNTMEASURE CountValue;
	protected IFCLABEL Formula;

	public IFCCOUNTMEASURE getCountValue() {
		return CountValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CountValue = at(a, 3, IFCCOUNTMEASURE.class);
		Formula = at(a, 4, IFCLABEL.class);
	}
}
