/*
 * Element component for building element parts, adding a predefined type read from attribute
 * position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBUILDINGELEMENTPART extends IFCELEMENTCOMPONENT {
	protected IFCBUILDINGELEMENTPARTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCBUILDINGELEMENTPARTTYPEENUM.class);
	}
}
