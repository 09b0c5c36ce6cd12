/*
 * Adds the relating approval at position 5, right after the related definitions read by
 * IFCRELASSOCIATES.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSOCIATESAPPROVAL extends IFCRELASSOCIATES {
	protected IFCAPPROVAL RelatingApproval;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingApproval = at(a, 5, IFCAPPROVAL.class);
	}
}
