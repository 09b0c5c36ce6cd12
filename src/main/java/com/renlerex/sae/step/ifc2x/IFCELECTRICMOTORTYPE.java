/*
 * Energy conversion device type that adds a predefined-type enumeration, read from position 9 once
 * the parent has set its attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCELECTRICMOTORTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCELECTRICMOTORTYPEENUM PredefinedType;

	public IFCELECTRICMOTORTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	/**
	 * Replaces whatever setAllAttributes read; null is stored as given.
	 */
	public void setPredefinedType(IFCELECTRICMOTORTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCELECTRICMOTORTYPEENUM.class);
	}
}
