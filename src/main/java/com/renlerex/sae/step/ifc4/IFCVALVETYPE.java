/*
 * Adds a predefined type read from position 9 once the superclass has read the list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCVALVETYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCVALVETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCVALVETYPEENUM.class);
	}
}
