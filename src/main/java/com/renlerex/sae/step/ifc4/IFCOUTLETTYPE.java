/*
 * Flow terminal type that adds the outlet enum at index 9 instead of 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCOUTLETTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCOUTLETTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCOUTLETTYPEENUM.class);
	}
}
