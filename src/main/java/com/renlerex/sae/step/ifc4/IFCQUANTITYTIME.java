/*
 * Time quantity with its measured value at index 3 and a formula label at index 4. The getter
 * returns the time, or null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCQUANTITYTIME extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCTIMEMEASURE TimeValue;
	protected IFCLABEL Formula;

	public IFCTIMEMEASURE getTimeValue() {
		return TimeValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TimeValue = at(a, 3, IFCTIMEMEASURE.class);
		Formula = at(a, 4, IFCLABEL.class);
	}
}
