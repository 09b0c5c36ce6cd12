/*
 * Device type whose predefined-type enum comes from attribute position 9 or from the setter.
 * Whichever of the two runs last decides the stored value.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCEVAPORATORTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCEVAPORATORTYPEENUM PredefinedType;

	public IFCEVAPORATORTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCEVAPORATORTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCEVAPORATORTYPEENUM.class);
	}
}
