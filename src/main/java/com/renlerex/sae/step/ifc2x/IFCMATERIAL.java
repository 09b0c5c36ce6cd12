/*
 * Names a material from position 0 and can serve as a material or object reference selection; two
 * transient lists sit beside the name.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIAL extends SuperRoot implements IFCMATERIALSELECT, IFCOBJECTREFERENCESELECT {
	protected IFCLABEL Name;
	/**
	 * Transient, so default Java serialization skips it, and setAllAttributes does not read it
	 * from the list.
	 */
	protected transient IFCMATERIALDEFINITIONREPRESENTATION_VECTOR HasRepresentation;
	protected transient IFCMATERIALCLASSIFICATIONRELATIONSHIP_VECTOR ClassifiedAs;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCMATERIALDEFINITIONREPRESENTATION_VECTOR getHasRepresentation() {
		return HasRepresentation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
	}
}
