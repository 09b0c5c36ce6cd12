/*
 * Adds a predefined type, read from attribute position 8 after the superclass call, plus two
 * transient collections that setAllAttributes does not fill.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOVERING extends IFCBUILDINGELEMENT {
	protected IFCCOVERINGTYPEENUM PredefinedType;
	protected transient IFCRELCOVERSSPACES_VECTOR CoversSpaces;
	protected transient IFCRELCOVERSBLDGELEMENTS_VECTOR Covers;

	public IFCCOVERINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCOVERINGTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCOVERINGTYPEENUM.class);
	}
}
