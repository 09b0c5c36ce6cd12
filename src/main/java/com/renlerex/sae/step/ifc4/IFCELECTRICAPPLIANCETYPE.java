/*
 * Flow terminal type that adds a predefined type at position 9, read after the inherited type
 * attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELECTRICAPPLIANCETYPE extends IFCFLOWTERMINALTYPE {
	protected IFCELECTRICAPPLIANCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCELECTRICAPPLIANCETYPEENUM.class);
	}
}
