/*
 * Flow moving device type that adds a predefined pump type read from index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPUMPTYPE extends IFCFLOWMOVINGDEVICETYPE {
	protected IFCPUMPTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPUMPTYPEENUM.class);
	}
}
