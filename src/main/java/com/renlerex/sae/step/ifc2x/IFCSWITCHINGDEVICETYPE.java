/*
 * Adds a predefined kind to a flow-controller type; setAllAttributes reads it from position 9
 * after the parent call, and the setter can replace it later.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSWITCHINGDEVICETYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCSWITCHINGDEVICETYPEENUM PredefinedType;

	public IFCSWITCHINGDEVICETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSWITCHINGDEVICETYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSWITCHINGDEVICETYPEENUM.class);
	}
}
