/*
 * Adds the relating classification at position 5, after the related definitions at 4, and exposes
 * it through a getter that returns the stored reference.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSOCIATESCLASSIFICATION extends IFCRELASSOCIATES {
	protected IFCCLASSIFICATIONSELECT RelatingClassification;

	public IFCCLASSIFICATIONSELECT getRelatingClassification() {
		return RelatingClassification;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingClassification = at(a, 5, IFCCLASSIFICATIONSELECT.class);
	}
}
