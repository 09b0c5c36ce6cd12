/*
 * Adds a predefined type read from position 8 once the superclass has read the same list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCVIBRATIONISOLATOR extends IFCELEMENTCOMPONENT {
	protected IFCVIBRATIONISOLATORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCVIBRATIONISOLATORTYPEENUM.class);
	}
}
