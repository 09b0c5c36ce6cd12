/*
 * Links one IFCAPPROVAL at position 2 to a list at position 3; this method does not read positions
 * 0 and 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAPPROVALRELATIONSHIP extends IFCRESOURCELEVELRELATIONSHIP {
	protected IFCAPPROVAL RelatingApproval;
	protected List<IFCAPPROVAL> RelatedApprovals;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingApproval = at(a, 2, IFCAPPROVAL.class);
		RelatedApprovals = at(a, 3, List.class);
	}
}
