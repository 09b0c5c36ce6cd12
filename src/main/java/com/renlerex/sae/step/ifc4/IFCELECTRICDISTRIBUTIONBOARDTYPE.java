/*
 * Flow controller type that adds a predefined type at position 9, read after the inherited type
 * attributes are filled.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELECTRICDISTRIBUTIONBOARDTYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCELECTRICDISTRIBUTIONBOARDTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCELECTRICDISTRIBUTIONBOARDTYPEENUM.class);
	}
}
