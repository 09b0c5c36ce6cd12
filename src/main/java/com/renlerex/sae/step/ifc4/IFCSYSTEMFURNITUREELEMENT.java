/*
 * Furnishing element reading its furniture type from position 8, one place before the matching
 * type class reads position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSYSTEMFURNITUREELEMENT extends IFCFURNISHINGELEMENT {
	protected IFCSYSTEMFURNITUREELEMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSYSTEMFURNITUREELEMENTTYPEENUM.class);
	}
}
