/*
 * Holds seven values assigned with indices 0 to 6, plus three transient relationship collections
 * that are left unassigned.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCAPPROVAL extends SuperRoot {
	protected IFCTEXT Description;
	/**
	 * Apart from Description and Name, these fields have no accessors; in this class only
	 * setAllAttributes assigns them.
	 */
	protected IFCDATETIMESELECT ApprovalDateTime;
	protected IFCLABEL ApprovalStatus;
	protected IFCLABEL ApprovalLevel;
	protected IFCTEXT ApprovalQualifier;
	protected IFCLABEL Name;
	protected IFCIDENTIFIER Identifier;
	protected transient IFCAPPROVALACTORRELATIONSHIP_VECTOR Actors;
	protected transient IFCAPPROVALRELATIONSHIP_VECTOR IsRelatedWith;
	protected transient IFCAPPROVALRELATIONSHIP_VECTOR Relates;

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Description takes index 0 and Name takes index 5. ApprovalStatus and ApprovalLevel are
		// both IFCLABEL, so mixing up indices 2 and 3 would still compile.
		Description = at(a, 0, IFCTEXT.class);
		ApprovalDateTime = at(a, 1, IFCDATETIMESELECT.class);
		ApprovalStatus = at(a, 2, IFCLABEL.class);
		ApprovalLevel = at(a, 3, IFCLABEL.class);
		ApprovalQualifier = at(a, 4, IFCTEXT.class);
		Name = at(a, 5, IFCLABEL.class);
		Identifier = at(a, 6, IFCIDENTIFIER.class);
	}
}
