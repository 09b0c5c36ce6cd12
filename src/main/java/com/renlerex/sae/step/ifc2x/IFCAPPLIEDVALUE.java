/*
 * Holds a name, a description, an applied value, a unit basis and two date selects, all assigned
 * in setAllAttributes; only Name and Description have accessors.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCAPPLIEDVALUE extends SuperRoot implements IFCOBJECTREFERENCESELECT {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	/**
	 * In this class, only setAllAttributes assigns these four fields.
	 */
	protected IFCAPPLIEDVALUESELECT AppliedValue;
	protected IFCMEASUREWITHUNIT UnitBasis;
	protected IFCDATETIMESELECT ApplicableDate;
	protected IFCDATETIMESELECT FixedUntilDate;
	/**
	 * Transient relationship collections that setAllAttributes does not assign.
	 */
	protected transient IFCREFERENCESVALUEDOCUMENT_VECTOR ValuesReferenced;
	protected transient IFCAPPLIEDVALUERELATIONSHIP_VECTOR ValueOfComponents;
	protected transient IFCAPPLIEDVALUERELATIONSHIP_VECTOR IsComponentIn;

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
		super.setAllAttributes(a);
		// Indices 0 to 5 follow the field order. ApplicableDate and FixedUntilDate share a type,
		// so swapping indices 4 and 5 would still compile.
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		AppliedValue = at(a, 2, IFCAPPLIEDVALUESELECT.class);
		UnitBasis = at(a, 3, IFCMEASUREWITHUNIT.class);
		ApplicableDate = at(a, 4, IFCDATETIMESELECT.class);
		FixedUntilDate = at(a, 5, IFCDATETIMESELECT.class);
	}
}
