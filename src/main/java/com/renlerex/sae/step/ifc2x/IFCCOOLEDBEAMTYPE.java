/*
 * Adds a predefined-type value read from attribute position 9 once the inherited setAllAttributes
 * has run.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOOLEDBEAMTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCOOLEDBEAMTYPEENUM PredefinedType;

	public IFCCOOLEDBEAMTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCOOLEDBEAMTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOOLEDBEAMTYPEENUM.class);
	}
}
