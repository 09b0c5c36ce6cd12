/*
 * Flow moving device that adds a predefined pump type read from index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPUMP extends IFCFLOWMOVINGDEVICE {
	protected IFCPUMPTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCPUMPTYPEENUM.class);
	}
}
