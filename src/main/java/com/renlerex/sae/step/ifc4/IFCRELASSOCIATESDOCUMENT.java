/*
 * Adds the relating document at position 5, right after the related definitions read by
 * IFCRELASSOCIATES.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSOCIATESDOCUMENT extends IFCRELASSOCIATES {
	protected IFCDOCUMENTSELECT RelatingDocument;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingDocument = at(a, 5, IFCDOCUMENTSELECT.class);
	}
}
