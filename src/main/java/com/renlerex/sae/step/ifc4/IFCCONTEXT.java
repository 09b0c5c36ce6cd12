/*
 * Object definition for a context. After the parent's fields are set, setAllAttributes fills the
 * object type, long name, phase, representation contexts and unit assignment from indexes 4 to 8.
 * Getters expose only the phase and the unit assignment, and both return null before that call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONTEXT extends IFCOBJECTDEFINITION {
	protected IFCLABEL ObjectType;
	protected IFCLABEL LongName;
	protected IFCLABEL Phase;
	protected List<IFCREPRESENTATIONCONTEXT> RepresentationContexts;
	protected IFCUNITASSIGNMENT UnitsInContext;
	/**
	 * These transient relation lists are not assigned by setAllAttributes.
	 */
	protected transient List<IFCRELDEFINESBYPROPERTIES> IsDefinedBy;
	protected transient List<IFCRELDECLARES> Declares;

	public IFCLABEL getPhase() {
		return Phase;
	}

	public IFCUNITASSIGNMENT getUnitsInContext() {
		return UnitsInContext;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ObjectType = at(a, 4, IFCLABEL.class);
		LongName = at(a, 5, IFCLABEL.class);
		Phase = at(a, 6, IFCLABEL.class);
		RepresentationContexts = at(a, 7, List.class);
		UnitsInContext = at(a, 8, IFCUNITASSIGNMENT.class);
	}
}
