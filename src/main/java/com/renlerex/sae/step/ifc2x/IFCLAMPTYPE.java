/*
 * Adds a predefined lamp type to the flow terminal type, taken from position 9 once the parent has
 * read its attributes; setPredefinedType writes the same field.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCLAMPTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCLAMPTYPEENUM PredefinedType;

	public IFCLAMPTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCLAMPTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCLAMPTYPEENUM.class);
	}
}
