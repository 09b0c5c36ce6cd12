/*
 * Extends IFCDISCRETEACCESSORYTYPE with a PredefinedType enum that callers can get or set.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCVIBRATIONISOLATORTYPE extends IFCDISCRETEACCESSORYTYPE {
	protected IFCVIBRATIONISOLATORTYPEENUM PredefinedType;

	public IFCVIBRATIONISOLATORTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCVIBRATIONISOLATORTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Overwrites any value given earlier through setPredefinedType, taking it from position 9
		// instead.
		PredefinedType = at(a, 9, IFCVIBRATIONISOLATORTYPEENUM.class);
	}
}
