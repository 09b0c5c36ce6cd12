/*
 * Building element type that reads a flight type enum from position 9 after the inherited parsing.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRAMPFLIGHTTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCRAMPFLIGHTTYPEENUM PredefinedType;

	public IFCRAMPFLIGHTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCRAMPFLIGHTTYPEENUM value) {
		// A later setAllAttributes call overwrites this value with the one at position 9.
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCRAMPFLIGHTTYPEENUM.class);
	}
}
