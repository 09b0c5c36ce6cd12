/*
 * Material resource type whose PredefinedType comes from index 11, just after index 10, the last
 * one IFCCONSTRUCTIONRESOURCETYPE uses.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONSTRUCTIONMATERIALRESOURCETYPE extends IFCCONSTRUCTIONRESOURCETYPE {
	protected IFCCONSTRUCTIONMATERIALRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 11, IFCCONSTRUCTIONMATERIALRESOURCETYPEENUM.class);
	}
}
