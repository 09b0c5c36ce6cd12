/*
 * Building element with a roof PredefinedType, set from index 8 after the super call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCROOF extends IFCBUILDINGELEMENT {
	protected IFCROOFTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCROOFTYPEENUM.class);
	}
}
