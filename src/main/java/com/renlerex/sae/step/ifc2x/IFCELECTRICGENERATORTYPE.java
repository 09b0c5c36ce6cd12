/*
 * Energy conversion device type that adds a predefined-type enumeration, read from position 9 of
 * the attribute list once the parent has set its attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCELECTRICGENERATORTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCELECTRICGENERATORTYPEENUM PredefinedType;

	public IFCELECTRICGENERATORTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	/**
	 * Replaces whatever setAllAttributes read; null is stored as given.
	 */
	public void setPredefinedType(IFCELECTRICGENERATORTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCELECTRICGENERATORTYPEENUM.class);
	}
}
