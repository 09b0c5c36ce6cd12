/*
 * Actor subtype with a settable occupant type enum, which setAllAttributes reads from index 6
 * after the superclass has run.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCOCCUPANT extends IFCACTOR {
	protected IFCOCCUPANTTYPEENUM PredefinedType;

	public IFCOCCUPANTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCOCCUPANTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 6, IFCOCCUPANTTYPEENUM.class);
	}
}
