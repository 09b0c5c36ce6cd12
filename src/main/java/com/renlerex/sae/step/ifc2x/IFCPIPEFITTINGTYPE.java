/*
 * Flow fitting type with a settable fitting kind, which setAllAttributes reads from index 9 once
 * the superclass has read its share.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPIPEFITTINGTYPE extends IFCFLOWFITTINGTYPE {
	protected IFCPIPEFITTINGTYPEENUM PredefinedType;

	public IFCPIPEFITTINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCPIPEFITTINGTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPIPEFITTINGTYPEENUM.class);
	}
}
