/*
 * Element component type for building element parts, adding a predefined type read from attribute
 * position 9 after the super call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBUILDINGELEMENTPARTTYPE extends IFCELEMENTCOMPONENTTYPE {
	protected IFCBUILDINGELEMENTPARTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCBUILDINGELEMENTPARTTYPEENUM.class);
	}
}
