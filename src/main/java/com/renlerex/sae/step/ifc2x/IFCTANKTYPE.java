/*
 * Flow-storage device type adding a predefined tank kind, read from attribute position 9 after the
 * parent call on the same list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTANKTYPE extends IFCFLOWSTORAGEDEVICETYPE {
	protected IFCTANKTYPEENUM PredefinedType;

	public IFCTANKTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCTANKTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCTANKTYPEENUM.class);
	}
}
