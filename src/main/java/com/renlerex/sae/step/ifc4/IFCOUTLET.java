/*
 * Flow terminal that adds an outlet predefined type read from index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCOUTLET extends IFCFLOWTERMINAL {
	protected IFCOUTLETTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCOUTLETTYPEENUM.class);
	}
}
