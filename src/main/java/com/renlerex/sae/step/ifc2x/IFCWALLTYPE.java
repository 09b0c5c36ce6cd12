/*
 * Adds a PredefinedType enum to IFCBUILDINGELEMENTTYPE with a getter and setter; setAllAttributes
 * takes it from position 9 after the superclass runs.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCWALLTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCWALLTYPEENUM PredefinedType;

	public IFCWALLTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCWALLTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCWALLTYPEENUM.class);
	}
}
