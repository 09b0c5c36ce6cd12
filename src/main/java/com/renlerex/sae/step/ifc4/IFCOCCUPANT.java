/*
 * Actor subtype that reads an occupant predefined type from index 6 after the inherited
 * attributes. Its getter returns the value unchanged.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCOCCUPANT extends IFCACTOR {
	protected IFCOCCUPANTTYPEENUM PredefinedType;

	public IFCOCCUPANTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 6, IFCOCCUPANTTYPEENUM.class);
	}
}
