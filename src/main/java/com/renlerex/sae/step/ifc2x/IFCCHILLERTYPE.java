/*
 * Chiller type adding PredefinedType at index 9. A value set by setPredefinedType lasts only until
 * setAllAttributes reads the list again.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCHILLERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCHILLERTYPEENUM PredefinedType;

	public IFCCHILLERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCHILLERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCHILLERTYPEENUM.class);
	}
}
