/*
 * Building element type that adds a predefined ramp type read from index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRAMPTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCRAMPTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCRAMPTYPEENUM.class);
	}
}
