/*
 * Building-element type with a predefined flight type; position 9 of the attribute list fills it,
 * and the setter can replace it later.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTAIRFLIGHTTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCSTAIRFLIGHTTYPEENUM PredefinedType;

	public IFCSTAIRFLIGHTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSTAIRFLIGHTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSTAIRFLIGHTTYPEENUM.class);
	}
}
