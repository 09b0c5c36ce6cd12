/*
 * Simple quantity holding a length measure, read from position 3 after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCQUANTITYLENGTH extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCLENGTHMEASURE LengthValue;

	public IFCLENGTHMEASURE getLengthValue() {
		return LengthValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LengthValue = at(a, 3, IFCLENGTHMEASURE.class);
	}
}
