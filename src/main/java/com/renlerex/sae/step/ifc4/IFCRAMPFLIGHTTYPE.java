/*
 * Building element type that adds a predefined ramp flight type read from index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRAMPFLIGHTTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCRAMPFLIGHTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCRAMPFLIGHTTYPEENUM.class);
	}
}
