/*
 * Adds a PredefinedType enum to IFCFLOWCONTROLLERTYPE, which can be set directly or filled from
 * position 9 of a list by setAllAttributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCVALVETYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCVALVETYPEENUM PredefinedType;

	public IFCVALVETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCVALVETYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCVALVETYPEENUM.class);
	}
}
