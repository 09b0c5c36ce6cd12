/*
 * Simple quantity holding a time measure, read from position 3 after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCQUANTITYTIME extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCTIMEMEASURE TimeValue;

	public IFCTIMEMEASURE getTimeValue() {
		return TimeValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TimeValue = at(a, 3, IFCTIMEMEASURE.class);
	}
}
