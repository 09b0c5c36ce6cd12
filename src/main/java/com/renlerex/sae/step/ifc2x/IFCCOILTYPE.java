/*
 * Coil type with one PredefinedType field, read from index 9 after the superclass call, plus a
 * plain getter and setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOILTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCOILTYPEENUM PredefinedType;

	public IFCCOILTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCOILTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOILTYPEENUM.class);
	}
}
