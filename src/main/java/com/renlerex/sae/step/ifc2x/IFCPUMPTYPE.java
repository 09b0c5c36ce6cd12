/*
 * Moving device type that adds a predefined type enum, read from position 9.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPUMPTYPE extends IFCFLOWMOVINGDEVICETYPE {
	protected IFCPUMPTYPEENUM PredefinedType;

	public IFCPUMPTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCPUMPTYPEENUM value) {
		// A later setAllAttributes call replaces this value from position 9.
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPUMPTYPEENUM.class);
	}
}
