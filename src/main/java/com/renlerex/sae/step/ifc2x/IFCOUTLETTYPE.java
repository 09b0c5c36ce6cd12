/*
 * Flow terminal type with a settable outlet kind, which setAllAttributes takes from index 9 once
 * the superclass has read its part.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCOUTLETTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCOUTLETTYPEENUM PredefinedType;

	public IFCOUTLETTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCOUTLETTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCOUTLETTYPEENUM.class);
	}
}
