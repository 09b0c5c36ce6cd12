/*
 * Building element that adds a predefined ramp flight type read from index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRAMPFLIGHT extends IFCBUILDINGELEMENT {
	protected IFCRAMPFLIGHTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCRAMPFLIGHTTYPEENUM.class);
	}
}
