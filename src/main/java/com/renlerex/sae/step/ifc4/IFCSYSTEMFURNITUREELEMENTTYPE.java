/*
 * Furnishing element type reading the same enumeration as the element class, but from position 9
 * instead of 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSYSTEMFURNITUREELEMENTTYPE extends IFCFURNISHINGELEMENTTYPE {
	protected IFCSYSTEMFURNITUREELEMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSYSTEMFURNITUREELEMENTTYPEENUM.class);
	}
}
