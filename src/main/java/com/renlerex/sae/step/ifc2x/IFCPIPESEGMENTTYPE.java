/*
 * Flow segment type carrying a pipe segment kind, set directly or taken from index 9 of the
 * attribute list after the superclass pass.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPIPESEGMENTTYPE extends IFCFLOWSEGMENTTYPE {
	protected IFCPIPESEGMENTTYPEENUM PredefinedType;

	public IFCPIPESEGMENTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCPIPESEGMENTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPIPESEGMENTTYPEENUM.class);
	}
}
