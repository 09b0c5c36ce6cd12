/*
 * Project object that reads a long name, a phase, representation contexts and a unit assignment
 * from positions 5 to 8.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROJECT extends IFCOBJECT {
	protected IFCLABEL LongName;
	protected IFCLABEL Phase;
	protected IFCREPRESENTATIONCONTEXT_VECTOR RepresentationContexts;
	protected IFCUNITASSIGNMENT UnitsInContext;

	public IFCLABEL getLongName() {
		return LongName;
	}

	public IFCLABEL getPhase() {
		return Phase;
	}

	public IFCUNITASSIGNMENT getUnitsInContext() {
		return UnitsInContext;
	}

	@Override
	public void setAllAttributes(List a) {
		// Positions below 5 are not read in this override. RepresentationContexts at position 7 is
		// a list; the other three are single values.
		super.setAllAttributes(a);
		LongName = at(a, 5, IFCLABEL.class);
		Phase = at(a, 6, IFCLABEL.class);
		RepresentationContexts = at(a, 7, IFCREPRESENTATIONCONTEXT_VECTOR.class);
		UnitsInContext = at(a, 8, IFCUNITASSIGNMENT.class);
	}
}
