/*
 * Flow controller type that adds a predefined-type enumeration, read from position 9 of the
 * attribute list once the parent has set its attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCELECTRICTIMECONTROLTYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCELECTRICTIMECONTROLTYPEENUM PredefinedType;

	public IFCELECTRICTIMECONTROLTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	/**
	 * Replaces whatever setAllAttributes read; null is stored as given.
	 */
	public void setPredefinedType(IFCELECTRICTIMECONTROLTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCELECTRICTIMECONTROLTYPEENUM.class);
	}
}
