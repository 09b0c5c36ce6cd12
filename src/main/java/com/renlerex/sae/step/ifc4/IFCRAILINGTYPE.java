/*
 * Building element type that adds a predefined railing type read from index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRAILINGTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCRAILINGTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCRAILINGTYPEENUM.class);
	}
}
