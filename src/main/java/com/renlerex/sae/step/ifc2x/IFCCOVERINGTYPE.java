/*
 * Adds a predefined-type value from attribute position 9 after the superclass call, one position
 * later than IFCCOVERING reads its own.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOVERINGTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCCOVERINGTYPEENUM PredefinedType;

	public IFCCOVERINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCOVERINGTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOVERINGTYPEENUM.class);
	}
}
