/*
 * Product resource type; index 11 supplies PredefinedType once the parent type has handled indexes
 * 9 and 10.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONSTRUCTIONPRODUCTRESOURCETYPE extends IFCCONSTRUCTIONRESOURCETYPE {
	protected IFCCONSTRUCTIONPRODUCTRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 11, IFCCONSTRUCTIONPRODUCTRESOURCETYPEENUM.class);
	}
}
