/*
 * Flow terminal with a space-heater PredefinedType at index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSPACEHEATER extends IFCFLOWTERMINAL {
	protected IFCSPACEHEATERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSPACEHEATERTYPEENUM.class);
	}
}
