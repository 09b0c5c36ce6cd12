/*
 * Building element type that adds the plate enum at index 9, not 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPLATETYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCPLATETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPLATETYPEENUM.class);
	}
}
