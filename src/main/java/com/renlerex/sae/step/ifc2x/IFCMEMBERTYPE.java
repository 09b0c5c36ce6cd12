/*
 * Building element type carrying a predefined member kind. It can be set directly, or
 * setAllAttributes fills it from index 9 after the superclass has read its part.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCMEMBERTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCMEMBERTYPEENUM PredefinedType;

	public IFCMEMBERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCMEMBERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCMEMBERTYPEENUM.class);
	}
}
