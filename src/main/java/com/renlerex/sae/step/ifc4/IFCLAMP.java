/*
 * Extends the flow terminal with a PredefinedType enum read from position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLAMP extends IFCFLOWTERMINAL {
	protected IFCLAMPTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCLAMPTYPEENUM.class);
	}
}
