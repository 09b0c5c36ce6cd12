/*
 * Flow treatment device type with a filter predefined-type enum from attribute position 9. A later
 * setAllAttributes call overwrites a value set through the setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFILTERTYPE extends IFCFLOWTREATMENTDEVICETYPE {
	protected IFCFILTERTYPEENUM PredefinedType;

	public IFCFILTERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCFILTERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCFILTERTYPEENUM.class);
	}
}
