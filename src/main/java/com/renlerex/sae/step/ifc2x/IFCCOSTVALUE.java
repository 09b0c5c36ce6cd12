/*
 * Adds a cost type and a condition from attribute positions 6 and 7 after the IFCAPPLIEDVALUE
 * call, and can be stored wherever an IFCMETRICVALUESELECT is expected.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOSTVALUE extends IFCAPPLIEDVALUE implements IFCMETRICVALUESELECT {
	protected IFCLABEL CostType;
	protected IFCTEXT Condition;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CostType = at(a, 6, IFCLABEL.class);
		Condition = at(a, 7, IFCTEXT.class);
	}
}
