/*
 * Flow storage device type that adds a predefined-type enumeration, read from position 9 of the
 * attribute list once the parent has set its attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCELECTRICFLOWSTORAGEDEVICETYPE extends IFCFLOWSTORAGEDEVICETYPE {
	protected IFCELECTRICFLOWSTORAGEDEVICETYPEENUM PredefinedType;

	public IFCELECTRICFLOWSTORAGEDEVICETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	/**
	 * Replaces whatever setAllAttributes read; null is stored as given, with no check against the
	 * list.
	 */
	public void setPredefinedType(IFCELECTRICFLOWSTORAGEDEVICETYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCELECTRICFLOWSTORAGEDEVICETYPEENUM.class);
	}
}
