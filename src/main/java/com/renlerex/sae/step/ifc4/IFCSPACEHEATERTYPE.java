/*
 * Flow terminal type with the space-heater PredefinedType at index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSPACEHEATERTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCSPACEHEATERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSPACEHEATERTYPEENUM.class);
	}
}
