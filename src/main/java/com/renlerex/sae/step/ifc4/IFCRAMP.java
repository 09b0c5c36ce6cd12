/*
 * Building element that adds a predefined ramp type read from index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRAMP extends IFCBUILDINGELEMENT {
	protected IFCRAMPTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCRAMPTYPEENUM.class);
	}
}
