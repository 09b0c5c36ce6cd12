/*
 * Extended properties that add the profile definition they refer to, read from index 3 of the
 * attribute list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROFILEPROPERTIES extends IFCEXTENDEDPROPERTIES {
	protected IFCPROFILEDEF ProfileDefinition;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ProfileDefinition = at(a, 3, IFCPROFILEDEF.class);
	}
}
