/*
 * Building element with a footing predefined-type enum. setAllAttributes reads it from attribute
 * position 8, and that call replaces any value set through the setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFOOTING extends IFCBUILDINGELEMENT {
	protected IFCFOOTINGTYPEENUM PredefinedType;

	public IFCFOOTINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCFOOTINGTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCFOOTINGTYPEENUM.class);
	}
}
