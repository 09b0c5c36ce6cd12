/*
 * Construction resource for equipment; its PredefinedType at index 10 follows the usage, costs and
 * quantity that the parent takes from indexes 7 to 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONSTRUCTIONEQUIPMENTRESOURCE extends IFCCONSTRUCTIONRESOURCE {
	protected IFCCONSTRUCTIONEQUIPMENTRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 10, IFCCONSTRUCTIONEQUIPMENTRESOURCETYPEENUM.class);
	}
}
