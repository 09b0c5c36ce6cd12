/*
 * Fitting type with a PredefinedType at index 9, read after the superclass call. The setter stores
 * any value, null included, until setAllAttributes replaces it.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCABLECARRIERFITTINGTYPE extends IFCFLOWFITTINGTYPE {
	protected IFCCABLECARRIERFITTINGTYPEENUM PredefinedType;

	public IFCCABLECARRIERFITTINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCABLECARRIERFITTINGTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCABLECARRIERFITTINGTYPEENUM.class);
	}
}
