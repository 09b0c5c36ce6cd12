/*
 * Links one relating document to a list of related documents, with an optional relationship label.
 * These are read from positions 2 to 4 after the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDOCUMENTINFORMATIONRELATIONSHIP extends IFCRESOURCELEVELRELATIONSHIP {
	protected IFCDOCUMENTINFORMATION RelatingDocument;
	protected List<IFCDOCUMENTINFORMATION> RelatedDocuments;
	protected IFCLABEL RelationshipType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingDocument = at(a, 2, IFCDOCUMENTINFORMATION.class);
		RelatedDocuments = at(a, 3, List.class);
		RelationshipType = at(a, 4, IFCLABEL.class);
	}
}
