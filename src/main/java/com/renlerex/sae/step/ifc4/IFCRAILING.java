/*
 * Building element that adds a predefined railing type read from index 8 of the attribute list and
 * exposes it through its own getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRAILING extends IFCBUILDINGELEMENT {
	protected IFCRAILINGTYPEENUM PredefinedType;

	public IFCRAILINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCRAILINGTYPEENUM.class);
	}
}
