/*
 * Energy conversion device type with a heat exchanger predefined-type enum, read from attribute
 * position 9 after the superclass call. A value set through the setter lasts only until that call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCHEATEXCHANGERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCHEATEXCHANGERTYPEENUM PredefinedType;

	public IFCHEATEXCHANGERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCHEATEXCHANGERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCHEATEXCHANGERTYPEENUM.class);
	}
}
