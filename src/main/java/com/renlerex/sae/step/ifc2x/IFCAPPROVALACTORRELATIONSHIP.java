/*
 * Ties an IFCACTORSELECT, an IFCAPPROVAL and an IFCACTORROLE together, assigned with indices 0 to
 * 2; only Role has accessors.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCAPPROVALACTORRELATIONSHIP extends SuperRoot {
	protected IFCACTORSELECT Actor;
	protected IFCAPPROVAL Approval;
	protected IFCACTORROLE Role;

	public IFCACTORROLE getRole() {
		return Role;
	}

	public void setRole(IFCACTORROLE value) {
		Role = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Index order matches field order: actor, approval, role.
		Actor = at(a, 0, IFCACTORSELECT.class);
		Approval = at(a, 1, IFCAPPROVAL.class);
		Role = at(a, 2, IFCACTORROLE.class);
	}
}
