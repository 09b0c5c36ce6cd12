/*
 * Fills a footing's PredefinedType from position 8 after the parent's fields. getPredefinedType
 * returns it as stored, so it is null whenever at yields null.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFOOTING extends IFCBUILDINGELEMENT {
	protected IFCFOOTINGTYPEENUM PredefinedType;

	public IFCFOOTINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCFOOTINGTYPEENUM.class);
	}
}
