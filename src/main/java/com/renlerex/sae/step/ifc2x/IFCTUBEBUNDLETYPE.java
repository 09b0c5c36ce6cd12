/*
 * Energy-conversion device type adding a predefined tube bundle kind, read from position 9 after
 * the parent call, with a setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTUBEBUNDLETYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCTUBEBUNDLETYPEENUM PredefinedType;

	public IFCTUBEBUNDLETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCTUBEBUNDLETYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCTUBEBUNDLETYPEENUM.class);
	}
}
