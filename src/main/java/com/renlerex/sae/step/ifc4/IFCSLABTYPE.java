/*
 * Slab type object with the slab PredefinedType at index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSLABTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCSLABTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSLABTYPEENUM.class);
	}
}
