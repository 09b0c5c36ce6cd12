/*
 * Material construction resource whose PredefinedType comes from index 10, just after index 9, the
 * last one IFCCONSTRUCTIONRESOURCE uses.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONSTRUCTIONMATERIALRESOURCE extends IFCCONSTRUCTIONRESOURCE {
	protected IFCCONSTRUCTIONMATERIALRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 10, IFCCONSTRUCTIONMATERIALRESOURCETYPEENUM.class);
	}
}
