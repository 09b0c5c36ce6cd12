/*
 * Adds a predefined-type value, taken from attribute position 9 after the superclass call;
 * positions below 9 are not read here.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCONDENSERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCONDENSERTYPEENUM PredefinedType;

	public IFCCONDENSERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCONDENSERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCONDENSERTYPEENUM.class);
	}
}
