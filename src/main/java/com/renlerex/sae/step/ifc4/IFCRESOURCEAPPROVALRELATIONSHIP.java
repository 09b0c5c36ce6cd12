/*
 * Relationship that links a list of resource objects to one approval.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRESOURCEAPPROVALRELATIONSHIP extends IFCRESOURCELEVELRELATIONSHIP {
	protected List<IFCRESOURCEOBJECTSELECT> RelatedResourceObjects;
	protected IFCAPPROVAL RelatingApproval;

	@Override
	public void setAllAttributes(List a) {
		// The parent uses indices 0 and 1, so this class goes on at 2 for the object list and 3
		// for the approval.
		super.setAllAttributes(a);
		RelatedResourceObjects = at(a, 2, List.class);
		RelatingApproval = at(a, 3, IFCAPPROVAL.class);
	}
}
