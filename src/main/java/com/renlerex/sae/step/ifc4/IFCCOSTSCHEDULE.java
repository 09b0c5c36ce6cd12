/*
 * Control for a cost schedule that adds a predefined type, a status, a submission date-time and an
 * update date-time at indexes 6 to 9, after IFCCONTROL's index 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOSTSCHEDULE extends IFCCONTROL {
	protected IFCCOSTSCHEDULETYPEENUM PredefinedType;
	protected IFCLABEL Status;
	protected IFCDATETIME SubmittedOn;
	protected IFCDATETIME UpdateDate;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 6, IFCCOSTSCHEDULETYPEENUM.class);
		Status = at(a, 7, IFCLABEL.class);
		SubmittedOn = at(a, 8, IFCDATETIME.class);
		UpdateDate = at(a, 9, IFCDATETIME.class);
	}
}
