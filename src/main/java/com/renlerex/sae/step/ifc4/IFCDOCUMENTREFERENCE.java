/*
 * External reference that adds a description and the referenced document at positions 3 and 4. Its
 * transient list of associations is not read from the attribute list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDOCUMENTREFERENCE extends IFCEXTERNALREFERENCE implements IFCDOCUMENTSELECT {
	protected IFCTEXT Description;
	protected IFCDOCUMENTINFORMATION ReferencedDocument;
	protected transient List<IFCRELASSOCIATESDOCUMENT> DocumentRefForObjects;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Description = at(a, 3, IFCTEXT.class);
		ReferencedDocument = at(a, 4, IFCDOCUMENTINFORMATION.class);
	}
}
