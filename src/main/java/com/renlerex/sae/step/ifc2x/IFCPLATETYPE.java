/*
 * Building element type with a settable plate kind, which setAllAttributes takes from index 9
 * after the superclass has read its part.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPLATETYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCPLATETYPEENUM PredefinedType;

	public IFCPLATETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCPLATETYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPLATETYPEENUM.class);
	}
}
