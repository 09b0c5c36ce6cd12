/*
 * Crew resource type, with PredefinedType at index 11 after the parent type's indexes 9 and 10.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCREWRESOURCETYPE extends IFCCONSTRUCTIONRESOURCETYPE {
	protected IFCCREWRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 11, IFCCREWRESOURCETYPEENUM.class);
	}
}
