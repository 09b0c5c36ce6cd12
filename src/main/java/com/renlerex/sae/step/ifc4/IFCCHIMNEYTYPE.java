/*
 * Building element type for chimneys, adding a predefined chimney type read from attribute
 * position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCHIMNEYTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCCHIMNEYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCHIMNEYTYPEENUM.class);
	}
}
