/*
 * Adds the relating product, read at position 6 after the assignment fields at 4 and 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSIGNSTOPRODUCT extends IFCRELASSIGNS {
	protected IFCPRODUCTSELECT RelatingProduct;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingProduct = at(a, 6, IFCPRODUCTSELECT.class);
	}
}
