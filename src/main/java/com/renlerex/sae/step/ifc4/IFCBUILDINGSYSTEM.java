/*
 * System subtype adding a predefined system type and a long name from attribute positions 5 and 6
 * after the super call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBUILDINGSYSTEM extends IFCSYSTEM {
	protected IFCBUILDINGSYSTEMTYPEENUM PredefinedType;
	protected IFCLABEL LongName;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 5, IFCBUILDINGSYSTEMTYPEENUM.class);
		LongName = at(a, 6, IFCLABEL.class);
	}
}
