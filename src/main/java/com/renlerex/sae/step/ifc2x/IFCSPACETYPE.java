/*
 * Adds a predefined-type enum read from position 9 after the superclass call. The setter can
 * replace the parsed value.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSPACETYPE extends IFCSPATIALSTRUCTUREELEMENTTYPE {
	protected IFCSPACETYPEENUM PredefinedType;

	public IFCSPACETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSPACETYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSPACETYPEENUM.class);
	}
}
