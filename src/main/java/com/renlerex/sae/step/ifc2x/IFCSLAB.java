/*
 * Adds a predefined-type enum read from position 8. The offset is one lower than IFCSLABTYPE's
 * because the superclass is different.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSLAB extends IFCBUILDINGELEMENT {
	protected IFCSLABTYPEENUM PredefinedType;

	public IFCSLABTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSLABTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSLABTYPEENUM.class);
	}
}
