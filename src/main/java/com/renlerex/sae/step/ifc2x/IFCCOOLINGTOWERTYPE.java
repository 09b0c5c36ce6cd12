/*
 * Adds a predefined-type value from attribute position 9 after the superclass call;
 * setPredefinedType can later replace it directly.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOOLINGTOWERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCOOLINGTOWERTYPEENUM PredefinedType;

	public IFCCOOLINGTOWERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCOOLINGTOWERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOOLINGTOWERTYPEENUM.class);
	}
}
