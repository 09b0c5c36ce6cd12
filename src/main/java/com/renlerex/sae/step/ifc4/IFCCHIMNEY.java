/*
 * Building element for chimneys, adding a predefined chimney type read from attribute position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCHIMNEY extends IFCBUILDINGELEMENT {
	protected IFCCHIMNEYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCHIMNEYTYPEENUM.class);
	}
}
