/*
 * Building element for beams, adding a predefined beam type read from attribute position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBEAM extends IFCBUILDINGELEMENT {
	protected IFCBEAMTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCBEAMTYPEENUM.class);
	}
}
