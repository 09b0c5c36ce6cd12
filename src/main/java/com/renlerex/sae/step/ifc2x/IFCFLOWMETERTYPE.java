/*
 * Flow controller type with a flow meter predefined-type enum from attribute position 9. A later
 * setAllAttributes call overwrites a value stored through the setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFLOWMETERTYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCFLOWMETERTYPEENUM PredefinedType;

	public IFCFLOWMETERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCFLOWMETERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCFLOWMETERTYPEENUM.class);
	}
}
