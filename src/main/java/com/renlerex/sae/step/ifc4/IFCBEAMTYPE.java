/*
 * Building element type for beams, adding a predefined beam type read from attribute position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBEAMTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCBEAMTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCBEAMTYPEENUM.class);
	}
}
