/*
 * Area quantity with its measured value at index 3 and a formula label at index 4. The getter
 * returns the area, or null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCQUANTITYAREA extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCAREAMEASURE AreaValue;
	protected IFCLABEL Formula;

	public IFCAREAMEASURE getAreaValue() {
		return AreaValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AreaValue = at(a, 3, IFCAREAMEASURE.class);
		Formula = at(a, 4, IFCLABEL.class);
	}
}
