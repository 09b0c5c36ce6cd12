/*
 * Type counterpart of the subcontract resource; its predefined type sits one place later, at
 * position 11 instead of 10.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSUBCONTRACTRESOURCETYPE extends IFCCONSTRUCTIONRESOURCETYPE {
	protected IFCSUBCONTRACTRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 11, IFCSUBCONTRACTRESOURCETYPEENUM.class);
	}
}
