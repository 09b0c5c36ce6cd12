/*
 * IFCCONTROL extended with ten attributes read from positions 5 to 14: an identifier, labels, time
 * measures, date-time selects, a creators vector and a type enum. CreationDate alone has a getter
 * and setter; IFCWORKPLAN and IFCWORKSCHEDULE reuse this class unchanged.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCWORKCONTROL extends IFCCONTROL {
	protected IFCIDENTIFIER Identifier;
	protected IFCDATETIMESELECT CreationDate;
	protected IFCPERSON_VECTOR Creators;
	protected IFCLABEL Purpose;
	protected IFCTIMEMEASURE Duration;
	protected IFCTIMEMEASURE TotalFloat;
	protected IFCDATETIMESELECT StartTime;
	protected IFCDATETIMESELECT FinishTime;
	protected IFCWORKCONTROLTYPEENUM WorkControlType;
	protected IFCLABEL UserDefinedControlType;

	public IFCDATETIMESELECT getCreationDate() {
		return CreationDate;
	}

	/**
	 * setAllAttributes also writes this field from position 6, so whichever call runs last wins.
	 */
	public void setCreationDate(IFCDATETIMESELECT value) {
		CreationDate = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identifier = at(a, 5, IFCIDENTIFIER.class);
		CreationDate = at(a, 6, IFCDATETIMESELECT.class);
		Creators = at(a, 7, IFCPERSON_VECTOR.class);
		Purpose = at(a, 8, IFCLABEL.class);
		Duration = at(a, 9, IFCTIMEMEASURE.class);
		TotalFloat = at(a, 10, IFCTIMEMEASURE.class);
		StartTime = at(a, 11, IFCDATETIMESELECT.class);
		FinishTime = at(a, 12, IFCDATETIMESELECT.class);
		WorkControlType = at(a, 13, IFCWORKCONTROLTYPEENUM.class);
		UserDefinedControlType = at(a, 14, IFCLABEL.class);
	}
}
