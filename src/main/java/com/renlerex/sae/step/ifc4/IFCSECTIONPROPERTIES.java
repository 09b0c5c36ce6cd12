/*
 * Section properties record holding a section type and start and end profiles from indices 0 to 2;
 * IFCSECTIONREINFORCEMENTPROPERTIES points to it through SectionDefinition.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSECTIONPROPERTIES extends IFCPREDEFINEDPROPERTIES {
	protected IFCSECTIONTYPEENUM SectionType;
	protected IFCPROFILEDEF StartProfile;
	protected IFCPROFILEDEF EndProfile;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SectionType = at(a, 0, IFCSECTIONTYPEENUM.class);
		StartProfile = at(a, 1, IFCPROFILEDEF.class);
		EndProfile = at(a, 2, IFCPROFILEDEF.class);
	}
}
