/*
 * Building element with a slab PredefinedType at index 8 and a getter that both slab case
 * subclasses inherit.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSLAB extends IFCBUILDINGELEMENT {
	protected IFCSLABTYPEENUM PredefinedType;

	public IFCSLABTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSLABTYPEENUM.class);
	}
}
