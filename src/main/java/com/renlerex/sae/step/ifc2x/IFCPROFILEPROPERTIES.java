/*
 * Pairs a profile name from position 0 with the profile definition it describes, from position 1.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPROFILEPROPERTIES extends SuperRoot {
	protected IFCLABEL ProfileName;
	protected IFCPROFILEDEF ProfileDefinition;

	public IFCLABEL getProfileName() {
		return ProfileName;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ProfileName = at(a, 0, IFCLABEL.class);
		// The definition object is kept by reference, so changes made elsewhere show up here.
		ProfileDefinition = at(a, 1, IFCPROFILEDEF.class);
	}
}
