/*
 * Adds a ratio factor at position 7, after the group its parent reads at 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSIGNSTOGROUPBYFACTOR extends IFCRELASSIGNSTOGROUP {
	protected IFCRATIOMEASURE Factor;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Factor = at(a, 7, IFCRATIOMEASURE.class);
	}
}
