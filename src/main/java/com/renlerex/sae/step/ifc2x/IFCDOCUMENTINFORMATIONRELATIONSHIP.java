/*
 * Holds a relating document, a vector of related documents and a relationship type label, which
 * setAllAttributes reads from positions 0, 1 and 2 of the attribute list after the superclass has
 * read it.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCDOCUMENTINFORMATIONRELATIONSHIP extends SuperRoot {
	protected IFCDOCUMENTINFORMATION RelatingDocument;
	protected IFCDOCUMENTINFORMATION_VECTOR RelatedDocuments;
	protected IFCLABEL RelationshipType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingDocument = at(a, 0, IFCDOCUMENTINFORMATION.class);
		RelatedDocuments = at(a, 1, IFCDOCUMENTINFORMATION_VECTOR.class);
		RelationshipType = at(a, 2, IFCLABEL.class);
	}
}
