/*
 * Flow fitting that adds a pipe fitting predefined type read from index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPIPEFITTING extends IFCFLOWFITTING {
	protected IFCPIPEFITTINGTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCPIPEFITTINGTYPEENUM.class);
	}
}
