/*
 * IFCFLOWTERMINALTYPE plus a PredefinedType enum, filled from position 9 by setAllAttributes or
 * set directly.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCWASTETERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCWASTETERMINALTYPEENUM PredefinedType;

	public IFCWASTETERMINALTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	/**
	 * Sets the field directly; a later setAllAttributes call replaces it.
	 */
	public void setPredefinedType(IFCWASTETERMINALTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCWASTETERMINALTYPEENUM.class);
	}
}
