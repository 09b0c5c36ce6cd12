/*
 * Building element type that reads a railing type enum from position 9.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRAILINGTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCRAILINGTYPEENUM PredefinedType;

	public IFCRAILINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCRAILINGTYPEENUM value) {
		// A later setAllAttributes call replaces this value from position 9.
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCRAILINGTYPEENUM.class);
	}
}
