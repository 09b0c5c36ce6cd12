/*
 * Flow segment that adds a pipe segment predefined type read from index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPIPESEGMENT extends IFCFLOWSEGMENT {
	protected IFCPIPESEGMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCPIPESEGMENTTYPEENUM.class);
	}
}
