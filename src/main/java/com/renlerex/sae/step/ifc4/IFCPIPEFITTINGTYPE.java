/*
 * Flow fitting type that adds the same enum at index 9 instead of 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPIPEFITTINGTYPE extends IFCFLOWFITTINGTYPE {
	protected IFCPIPEFITTINGTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPIPEFITTINGTYPEENUM.class);
	}
}
