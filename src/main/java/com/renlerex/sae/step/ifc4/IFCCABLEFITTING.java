/*
 * Flow fitting for cables, adding a predefined fitting type read from attribute position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCABLEFITTING extends IFCFLOWFITTING {
	protected IFCCABLEFITTINGTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCABLEFITTINGTYPEENUM.class);
	}
}
