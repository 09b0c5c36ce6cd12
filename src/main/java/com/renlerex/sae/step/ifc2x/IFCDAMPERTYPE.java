/*
 * Adds a predefined-type value, read from attribute position 9 after the superclass call, with a
 * plain getter and setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDAMPERTYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCDAMPERTYPEENUM PredefinedType;

	public IFCDAMPERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCDAMPERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCDAMPERTYPEENUM.class);
	}
}
