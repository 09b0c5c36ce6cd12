/*
 * Building element that adds a plate predefined type read from index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPLATE extends IFCBUILDINGELEMENT {
	protected IFCPLATETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCPLATETYPEENUM.class);
	}
}
