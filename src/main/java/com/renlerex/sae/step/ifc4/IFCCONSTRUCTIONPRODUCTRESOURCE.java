/*
 * Product construction resource; index 10 supplies PredefinedType once the parent has handled
 * indexes 7 to 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONSTRUCTIONPRODUCTRESOURCE extends IFCCONSTRUCTIONRESOURCE {
	protected IFCCONSTRUCTIONPRODUCTRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 10, IFCCONSTRUCTIONPRODUCTRESOURCETYPEENUM.class);
	}
}
