/*
 * Building element that adds a predefined type, read from index 8 after the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMEMBER extends IFCBUILDINGELEMENT {
	protected IFCMEMBERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCMEMBERTYPEENUM.class);
	}
}
