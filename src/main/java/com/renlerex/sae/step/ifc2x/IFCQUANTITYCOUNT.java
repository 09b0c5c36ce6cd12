/*
 * Simple quantity holding a count measure, read from position 3 after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCQUANTITYCOUNT extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCCOUNTMEASURE CountValue;

	public IFCCOUNTMEASURE getCountValue() {
		return CountValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CountValue = at(a, 3, IFCCOUNTMEASURE.class);
	}
}
