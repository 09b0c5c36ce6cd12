/*
 * Adds a predefined type read from position 9, after the superclass has read the same list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTENDONANCHORTYPE extends IFCREINFORCINGELEMENTTYPE {
	protected IFCTENDONANCHORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCTENDONANCHORTYPEENUM.class);
	}
}
