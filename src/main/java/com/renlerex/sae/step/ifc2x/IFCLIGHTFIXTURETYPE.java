/*
 * Adds a predefined fixture type to the flow terminal type, read from position 9 after the parent
 * fills its attributes; the setter overwrites the same field.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCLIGHTFIXTURETYPE extends IFCFLOWTERMINALTYPE {
	protected IFCLIGHTFIXTURETYPEENUM PredefinedType;

	public IFCLIGHTFIXTURETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCLIGHTFIXTURETYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCLIGHTFIXTURETYPEENUM.class);
	}
}
