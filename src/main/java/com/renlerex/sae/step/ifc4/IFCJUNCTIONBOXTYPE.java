/*
 * Type-level counterpart of IFCJUNCTIONBOX that reads its PredefinedType from position 9 instead
 * of 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCJUNCTIONBOXTYPE extends IFCFLOWFITTINGTYPE {
	protected IFCJUNCTIONBOXTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCJUNCTIONBOXTYPEENUM.class);
	}
}
