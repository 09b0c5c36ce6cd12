/*
 * Flow fitting type for cables, adding a predefined fitting type read from attribute position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCABLEFITTINGTYPE extends IFCFLOWFITTINGTYPE {
	protected IFCCABLEFITTINGTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCABLEFITTINGTYPEENUM.class);
	}
}
