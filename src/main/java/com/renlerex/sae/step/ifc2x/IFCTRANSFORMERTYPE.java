/*
 * Energy-conversion device type adding a predefined transformer kind, read from position 9 after
 * the parent call and replaceable through its setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTRANSFORMERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCTRANSFORMERTYPEENUM PredefinedType;

	public IFCTRANSFORMERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCTRANSFORMERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCTRANSFORMERTYPEENUM.class);
	}
}
