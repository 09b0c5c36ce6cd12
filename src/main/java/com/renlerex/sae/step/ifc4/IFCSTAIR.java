/*
 * Building element with a stair PredefinedType at index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTAIR extends IFCBUILDINGELEMENT {
	protected IFCSTAIRTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSTAIRTYPEENUM.class);
	}
}
