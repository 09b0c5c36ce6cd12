/*
 * Flow fitting that adds a predefined type, read from position 8 after the inherited attributes
 * are set.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDUCTFITTING extends IFCFLOWFITTING {
	protected IFCDUCTFITTINGTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCDUCTFITTINGTYPEENUM.class);
	}
}
