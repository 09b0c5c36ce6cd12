/*
 * Profile combining a list of profiles at index 2 and a label at index 3, both read after the
 * superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOMPOSITEPROFILEDEF extends IFCPROFILEDEF {
	protected IFCPROFILEDEF_VECTOR Profiles;
	protected IFCLABEL Label;

	public IFCPROFILEDEF_VECTOR getProfiles() {
		return Profiles;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Profiles = at(a, 2, IFCPROFILEDEF_VECTOR.class);
		Label = at(a, 3, IFCLABEL.class);
	}
}
