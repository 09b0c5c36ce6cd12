/*
 * Adds PredefinedType, assigned with index 9 once super.setAllAttributes has run;
 * Ifc2xPredefinedTypeUtils reaches it only through the method name getPredefinedType.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCAIRTERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCAIRTERMINALTYPEENUM PredefinedType;

	public IFCAIRTERMINALTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCAIRTERMINALTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCAIRTERMINALTYPEENUM.class);
	}
}
