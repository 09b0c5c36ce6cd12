/*
 * IFCFLOWCONTROLLERTYPE extended with the same enum as IFCAIRTERMINALBOX, read from position 9
 * instead of 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAIRTERMINALBOXTYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCAIRTERMINALBOXTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCAIRTERMINALBOXTYPEENUM.class);
	}
}
