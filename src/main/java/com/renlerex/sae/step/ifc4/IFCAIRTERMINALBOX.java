/*
 * IFCFLOWCONTROLLER extended by one enum field, PredefinedType, read from position 8 of the list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAIRTERMINALBOX extends IFCFLOWCONTROLLER {
	protected IFCAIRTERMINALBOXTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCAIRTERMINALBOXTYPEENUM.class);
	}
}
