/*
 * Flow-terminal type carrying a predefined-type value, which can be set directly through the
 * setter or filled from list position 9.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTACKTERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCSTACKTERMINALTYPEENUM PredefinedType;

	public IFCSTACKTERMINALTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSTACKTERMINALTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Parsing overwrites any value given earlier through setPredefinedType.
		PredefinedType = at(a, 9, IFCSTACKTERMINALTYPEENUM.class);
	}
}
