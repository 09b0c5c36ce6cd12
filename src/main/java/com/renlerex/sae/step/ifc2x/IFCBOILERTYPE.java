/*
 * Boiler type adding PredefinedType, read from index 9 after the superclass call. A value set
 * through setPredefinedType is replaced whenever setAllAttributes runs later.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCBOILERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCBOILERTYPEENUM PredefinedType;

	public IFCBOILERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCBOILERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCBOILERTYPEENUM.class);
	}
}
