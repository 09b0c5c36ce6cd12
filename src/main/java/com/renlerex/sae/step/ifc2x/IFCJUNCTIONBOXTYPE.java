/*
 * Adds a predefined type to the flow fitting type, read from position 9 after the parent's
 * attributes; the setter and setAllAttributes both write this field, and whichever runs last wins.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCJUNCTIONBOXTYPE extends IFCFLOWFITTINGTYPE {
	protected IFCJUNCTIONBOXTYPEENUM PredefinedType;

	public IFCJUNCTIONBOXTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCJUNCTIONBOXTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCJUNCTIONBOXTYPEENUM.class);
	}
}
