/*
 * Building element for curtain walls, with PredefinedType set via at with index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCURTAINWALL extends IFCBUILDINGELEMENT {
	protected IFCCURTAINWALLTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCURTAINWALLTYPEENUM.class);
	}
}
