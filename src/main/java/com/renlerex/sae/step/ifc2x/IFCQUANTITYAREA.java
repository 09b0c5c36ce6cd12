/*
 * Simple quantity holding an area measure, read from position 3 after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCQUANTITYAREA extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCAREAMEASURE AreaValue;

	public IFCAREAMEASURE getAreaValue() {
		return AreaValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AreaValue = at(a, 3, IFCAREAMEASURE.class);
	}
}
