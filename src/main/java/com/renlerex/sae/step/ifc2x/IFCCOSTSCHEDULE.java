/*
 * Extends IFCCONTROL with the schedule's actors, dates, status, target users, identifier and
 * predefined type, read from attribute positions 5 through 12. Only the status and predefined type
 * have accessors; the other six fields are reachable only from subclasses and this package.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOSTSCHEDULE extends IFCCONTROL {
	protected IFCACTORSELECT SubmittedBy;
	protected IFCACTORSELECT PreparedBy;
	protected IFCDATETIMESELECT SubmittedOn;
	protected IFCLABEL Status;
	protected IFCACTORSELECT_VECTOR TargetUsers;
	protected IFCDATETIMESELECT UpdateDate;
	protected IFCIDENTIFIER ID;
	protected IFCCOSTSCHEDULETYPEENUM PredefinedType;

	public IFCLABEL getStatus() {
		return Status;
	}

	public void setStatus(IFCLABEL value) {
		Status = value;
	}

	public IFCCOSTSCHEDULETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCOSTSCHEDULETYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Position 5 is the first one read here, so the positions below it are left to the
		// superclass call.
		SubmittedBy = at(a, 5, IFCACTORSELECT.class);
		PreparedBy = at(a, 6, IFCACTORSELECT.class);
		SubmittedOn = at(a, 7, IFCDATETIMESELECT.class);
		Status = at(a, 8, IFCLABEL.class);
		TargetUsers = at(a, 9, IFCACTORSELECT_VECTOR.class);
		UpdateDate = at(a, 10, IFCDATETIMESELECT.class);
		ID = at(a, 11, IFCIDENTIFIER.class);
		PredefinedType = at(a, 12, IFCCOSTSCHEDULETYPEENUM.class);
	}
}
