/*
 * Simple quantity holding a mass measure, read from position 3 after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCQUANTITYWEIGHT extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCMASSMEASURE WeightValue;

	public IFCMASSMEASURE getWeightValue() {
		return WeightValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WeightValue = at(a, 3, IFCMASSMEASURE.class);
	}
}
