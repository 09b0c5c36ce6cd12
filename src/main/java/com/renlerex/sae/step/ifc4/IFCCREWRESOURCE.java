/*
 * Crew construction resource, with PredefinedType at index 10 after the parent's indexes 7 to 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCREWRESOURCE extends IFCCONSTRUCTIONRESOURCE {
	protected IFCCREWRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 10, IFCCREWRESOURCETYPEENUM.class);
	}
}
