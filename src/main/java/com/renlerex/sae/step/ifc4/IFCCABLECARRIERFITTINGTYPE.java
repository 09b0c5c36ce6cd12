/*
 * Flow fitting type for cable carriers, adding a predefined fitting type read from attribute
 * position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCABLECARRIERFITTINGTYPE extends IFCFLOWFITTINGTYPE {
	protected IFCCABLECARRIERFITTINGTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCABLECARRIERFITTINGTYPEENUM.class);
	}
}
