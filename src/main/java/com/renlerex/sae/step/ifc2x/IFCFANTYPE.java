/*
 * Flow moving device type with a fan predefined-type enum from attribute position 9. A later
 * setAllAttributes call overwrites a value stored through the setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFANTYPE extends IFCFLOWMOVINGDEVICETYPE {
	protected IFCFANTYPEENUM PredefinedType;

	public IFCFANTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCFANTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCFANTYPEENUM.class);
	}
}
