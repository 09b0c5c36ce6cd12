/*
 * Adds a predefined-type value, read from attribute position 9 after the superclass call, with a
 * getter and setter that bypass the attribute list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCONTROLLERTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCCONTROLLERTYPEENUM PredefinedType;

	public IFCCONTROLLERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCONTROLLERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCONTROLLERTYPEENUM.class);
	}
}
