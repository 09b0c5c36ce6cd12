/*
 * Extends the construction resource with a PredefinedType enum read from position 10, after the
 * superclass fills its fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLABORRESOURCE extends IFCCONSTRUCTIONRESOURCE {
	protected IFCLABORRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 10, IFCLABORRESOURCETYPEENUM.class);
	}
}
