/*
 * Base profile definition that reads a type enum from position 0 and a name label from position 1.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPROFILEDEF extends SuperRoot {
	protected IFCPROFILETYPEENUM ProfileType;
	protected IFCLABEL ProfileName;

	public IFCLABEL getProfileName() {
		return ProfileName;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ProfileType = at(a, 0, IFCPROFILETYPEENUM.class);
		// Only the name has a getter; the type enum is stored for subclasses, since the field is
		// protected.
		ProfileName = at(a, 1, IFCLABEL.class);
	}
}
