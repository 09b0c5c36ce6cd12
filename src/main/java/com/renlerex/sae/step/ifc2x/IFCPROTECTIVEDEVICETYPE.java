/*
 * Flow controller type that adds a predefined type enum, read from position 9 after the inherited
 * parsing.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROTECTIVEDEVICETYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCPROTECTIVEDEVICETYPEENUM PredefinedType;

	public IFCPROTECTIVEDEVICETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCPROTECTIVEDEVICETYPEENUM value) {
		// The setter is overwritten by a later setAllAttributes call with the value at position 9.
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPROTECTIVEDEVICETYPEENUM.class);
	}
}
