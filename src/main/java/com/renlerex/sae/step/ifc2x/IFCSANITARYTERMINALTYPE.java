/*
 * Adds a predefined-type enum read from position 9 after the superclass call. setPredefinedType
 * can later overwrite the parsed value, and nothing in this class stops that.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSANITARYTERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCSANITARYTERMINALTYPEENUM PredefinedType;

	public IFCSANITARYTERMINALTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSANITARYTERMINALTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSANITARYTERMINALTYPEENUM.class);
	}
}
