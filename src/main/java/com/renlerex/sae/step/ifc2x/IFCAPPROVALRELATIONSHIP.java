/*
 * Holds two IFCAPPROVAL references, a description and a name; only the description and the name
 * have accessors.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCAPPROVALRELATIONSHIP extends SuperRoot {
	protected IFCAPPROVAL RelatedApproval;
	protected IFCAPPROVAL RelatingApproval;
	protected IFCTEXT Description;
	protected IFCLABEL Name;

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// RelatedApproval takes index 0 and RelatingApproval takes index 1. Both are IFCAPPROVAL,
		// so swapping them would compile and reverse which is which.
		RelatedApproval = at(a, 0, IFCAPPROVAL.class);
		RelatingApproval = at(a, 1, IFCAPPROVAL.class);
		Description = at(a, 2, IFCTEXT.class);
		Name = at(a, 3, IFCLABEL.class);
	}
}
