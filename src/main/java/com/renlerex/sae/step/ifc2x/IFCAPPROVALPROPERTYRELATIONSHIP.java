/*
 * Pairs an IFCPROPERTY_VECTOR with an IFCAPPROVAL, assigned with indices 0 and 1; neither field
 * has an accessor.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCAPPROVALPROPERTYRELATIONSHIP extends SuperRoot {
	protected IFCPROPERTY_VECTOR ApprovedProperties;
	protected IFCAPPROVAL Approval;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ApprovedProperties = at(a, 0, IFCPROPERTY_VECTOR.class);
		Approval = at(a, 1, IFCAPPROVAL.class);
	}
}
