/*
 * Flow controller that adds a predefined type, read from position 8 once the inherited attributes
 * are filled.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELECTRICDISTRIBUTIONBOARD extends IFCFLOWCONTROLLER {
	protected IFCELECTRICDISTRIBUTIONBOARDTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCELECTRICDISTRIBUTIONBOARDTYPEENUM.class);
	}
}
