/*
 * Type product with an ElementType label at index 8, which the spatial type subclasses extend from
 * 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSPATIALELEMENTTYPE extends IFCTYPEPRODUCT {
	protected IFCLABEL ElementType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ElementType = at(a, 8, IFCLABEL.class);
	}
}
