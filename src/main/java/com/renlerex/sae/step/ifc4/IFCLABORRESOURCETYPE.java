/*
 * Type-level counterpart of IFCLABORRESOURCE that reads its PredefinedType from position 11, one
 * slot later.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLABORRESOURCETYPE extends IFCCONSTRUCTIONRESOURCETYPE {
	protected IFCLABORRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 11, IFCLABORRESOURCETYPEENUM.class);
	}
}
