/*
 * Type-level counterpart of IFCLAMP that reads its PredefinedType from position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLAMPTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCLAMPTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCLAMPTYPEENUM.class);
	}
}
