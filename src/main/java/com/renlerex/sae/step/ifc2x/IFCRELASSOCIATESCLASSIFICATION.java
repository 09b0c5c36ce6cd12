/*
 * Classification association that reads a classification notation selection from position 5 and
 * exposes it through a getter; the parent reads the related objects at 4.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSOCIATESCLASSIFICATION extends IFCRELASSOCIATES {
	protected IFCCLASSIFICATIONNOTATIONSELECT RelatingClassification;

	public IFCCLASSIFICATIONNOTATIONSELECT getRelatingClassification() {
		return RelatingClassification;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingClassification = at(a, 5, IFCCLASSIFICATIONNOTATIONSELECT.class);
	}
}
