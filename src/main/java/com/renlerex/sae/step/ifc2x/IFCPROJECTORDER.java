/*
 * Control subtype holding an identifier, a predefined type enum and a status label, read from
 * positions 5 to 7.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROJECTORDER extends IFCCONTROL {
	protected IFCIDENTIFIER ID;
	protected IFCPROJECTORDERTYPEENUM PredefinedType;
	protected IFCLABEL Status;

	public IFCPROJECTORDERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCPROJECTORDERTYPEENUM value) {
		// Both setters change only the field. setAllAttributes later overwrites PredefinedType
		// from position 6 and Status from position 7.
		PredefinedType = value;
	}

	public IFCLABEL getStatus() {
		return Status;
	}

	public void setStatus(IFCLABEL value) {
		Status = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ID = at(a, 5, IFCIDENTIFIER.class);
		PredefinedType = at(a, 6, IFCPROJECTORDERTYPEENUM.class);
		Status = at(a, 7, IFCLABEL.class);
	}
}
