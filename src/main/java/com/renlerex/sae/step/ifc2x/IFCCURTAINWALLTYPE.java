/*
 * Adds a predefined-type value from attribute position 9 after the superclass call, typed to the
 * two-constant IFCCURTAINWALLTYPEENUM.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCURTAINWALLTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCCURTAINWALLTYPEENUM PredefinedType;

	public IFCCURTAINWALLTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCURTAINWALLTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCURTAINWALLTYPEENUM.class);
	}
}
