/*
 * Links a document selection to a vector of applied values, with a name and a description. Only
 * the name and the description have setters, so the other two fields change only through
 * setAllAttributes.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCREFERENCESVALUEDOCUMENT extends SuperRoot {
	protected IFCDOCUMENTSELECT ReferencedDocument;
	protected IFCAPPLIEDVALUE_VECTOR ReferencingValues;
	protected IFCLABEL Name;
	protected IFCTEXT Description;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	@Override
	public void setAllAttributes(List a) {
		// The parent runs first, then positions 0 to 3 overwrite all four fields, replacing any
		// name or description set earlier.
		super.setAllAttributes(a);
		ReferencedDocument = at(a, 0, IFCDOCUMENTSELECT.class);
		ReferencingValues = at(a, 1, IFCAPPLIEDVALUE_VECTOR.class);
		Name = at(a, 2, IFCLABEL.class);
		Description = at(a, 3, IFCTEXT.class);
	}
}
