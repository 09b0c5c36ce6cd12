/*
 * Flow controller that adds a predefined type, read from position 8 after the inherited
 * attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELECTRICTIMECONTROL extends IFCFLOWCONTROLLER {
	protected IFCELECTRICTIMECONTROLTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCELECTRICTIMECONTROLTYPEENUM.class);
	}
}
