/*
 * Equipment resource type; its PredefinedType at index 11 follows the costs and quantity that the
 * parent type takes from indexes 9 and 10.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONSTRUCTIONEQUIPMENTRESOURCETYPE extends IFCCONSTRUCTIONRESOURCETYPE {
	protected IFCCONSTRUCTIONEQUIPMENTRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 11, IFCCONSTRUCTIONEQUIPMENTRESOURCETYPEENUM.class);
	}
}
