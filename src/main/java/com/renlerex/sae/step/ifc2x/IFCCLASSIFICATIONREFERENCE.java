/*
 * External reference that also points to the IFCCLASSIFICATION it comes from, read from index 3
 * after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCLASSIFICATIONREFERENCE extends IFCEXTERNALREFERENCE implements IFCCLASSIFICATIONNOTATIONSELECT {
	protected IFCCLASSIFICATION ReferencedSource;

	public IFCCLASSIFICATION getReferencedSource() {
		return ReferencedSource;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ReferencedSource = at(a, 3, IFCCLASSIFICATION.class);
	}
}
