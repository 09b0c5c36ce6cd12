/*
 * Feature addition element that adds a predefined type enumeration read from index 8 of the
 * attribute list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROJECTIONELEMENT extends IFCFEATUREELEMENTADDITION {
	protected IFCPROJECTIONELEMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCPROJECTIONELEMENTTYPEENUM.class);
	}
}
