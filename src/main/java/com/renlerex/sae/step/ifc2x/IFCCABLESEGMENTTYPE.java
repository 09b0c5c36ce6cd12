/*
 * Cable segment type whose one added field, PredefinedType, comes from index 9 after the
 * superclass call and can be replaced through setPredefinedType.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCABLESEGMENTTYPE extends IFCFLOWSEGMENTTYPE {
	protected IFCCABLESEGMENTTYPEENUM PredefinedType;

	public IFCCABLESEGMENTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCABLESEGMENTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCABLESEGMENTTYPEENUM.class);
	}
}
