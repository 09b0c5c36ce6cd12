/*
 * Distribution control element type with a flow instrument predefined-type enum, read from
 * attribute position 9 after the superclass call. A value set through the setter lasts only until
 * the next setAllAttributes call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFLOWINSTRUMENTTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCFLOWINSTRUMENTTYPEENUM PredefinedType;

	public IFCFLOWINSTRUMENTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCFLOWINSTRUMENTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCFLOWINSTRUMENTTYPEENUM.class);
	}
}
