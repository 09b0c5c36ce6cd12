/*
 * Stair type object with the stair PredefinedType at index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTAIRTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCSTAIRTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSTAIRTYPEENUM.class);
	}
}
