/*
 * Adds a predefined-type enum read from position 9 after the superclass call. setPredefinedType
 * can overwrite the parsed value.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSPACEHEATERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCSPACEHEATERTYPEENUM PredefinedType;

	public IFCSPACEHEATERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSPACEHEATERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSPACEHEATERTYPEENUM.class);
	}
}
