/*
 * Product assignment that reads its relating product from position 6, after the inherited
 * attributes at 4 and 5.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSIGNSTOPRODUCT extends IFCRELASSIGNS {
	protected IFCPRODUCT RelatingProduct;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingProduct = at(a, 6, IFCPRODUCT.class);
	}
}
