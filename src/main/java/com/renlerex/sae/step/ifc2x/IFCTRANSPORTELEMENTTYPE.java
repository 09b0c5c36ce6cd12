/*
 * Element type whose predefined kind comes from position 9, one past where the occurrence class
 * reads its operation type at position 8.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTRANSPORTELEMENTTYPE extends IFCELEMENTTYPE {
	protected IFCTRANSPORTELEMENTTYPEENUM PredefinedType;

	public IFCTRANSPORTELEMENTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCTRANSPORTELEMENTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCTRANSPORTELEMENTTYPEENUM.class);
	}
}
