/*
 * Flow fitting for cable carriers, adding a predefined fitting type read from attribute position
 * 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCABLECARRIERFITTING extends IFCFLOWFITTING {
	protected IFCCABLECARRIERFITTINGTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCABLECARRIERFITTINGTYPEENUM.class);
	}
}
