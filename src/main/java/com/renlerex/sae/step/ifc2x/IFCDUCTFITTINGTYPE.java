/*
 * Flow fitting type that adds a predefined-type enumeration, read from position 9 of the attribute
 * list once the parent has set its attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDUCTFITTINGTYPE extends IFCFLOWFITTINGTYPE {
	protected IFCDUCTFITTINGTYPEENUM PredefinedType;

	public IFCDUCTFITTINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	/**
	 * Replaces whatever setAllAttributes read; null is stored as given.
	 */
	public void setPredefinedType(IFCDUCTFITTINGTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCDUCTFITTINGTYPEENUM.class);
	}
}
