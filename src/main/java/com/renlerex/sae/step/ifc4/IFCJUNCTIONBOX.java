/*
 * Extends the flow fitting with a PredefinedType enum read from position 8, after the superclass
 * call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCJUNCTIONBOX extends IFCFLOWFITTING {
	protected IFCJUNCTIONBOXTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCJUNCTIONBOXTYPEENUM.class);
	}
}
