/*
 * Element component that adds a predefined type, read from position 8 after the super call fills
 * the inherited element attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDISCRETEACCESSORY extends IFCELEMENTCOMPONENT {
	protected IFCDISCRETEACCESSORYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCDISCRETEACCESSORYTYPEENUM.class);
	}
}
