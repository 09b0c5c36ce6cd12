/*
 * Weight quantity with a mass value at index 3 and a formula label at index 4. The getter returns
 * the mass, or null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCQUANTITYWEIGHT extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCMASSMEASURE WeightValue;
	protected IFCLABEL Formula;

	public IFCMASSMEASURE getWeightValue() {
		return WeightValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WeightValue = at(a, 3, IFCMASSMEASURE.class);
		Formula = at(a, 4, IFCLABEL.class);
	}
}
