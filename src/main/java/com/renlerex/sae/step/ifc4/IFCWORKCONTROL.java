/*
 * Adds seven attributes at positions 6 to 12, after IFCCONTROL has read its own. They are
 * creation, start and finish IFCDATETIMEs, a list of IFCPERSON creators, an IFCLABEL and two
 * IFCDURATIONs. IFCWORKPLAN and IFCWORKSCHEDULE extend this class and go on to read position 13.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWORKCONTROL extends IFCCONTROL {
	protected IFCDATETIME CreationDate;
	protected List<IFCPERSON> Creators;
	protected IFCLABEL Purpose;
	protected IFCDURATION Duration;
	protected IFCDURATION TotalFloat;
	protected IFCDATETIME StartTime;
	protected IFCDATETIME FinishTime;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CreationDate = at(a, 6, IFCDATETIME.class);
		Creators = at(a, 7, List.class);
		Purpose = at(a, 8, IFCLABEL.class);
		Duration = at(a, 9, IFCDURATION.class);
		TotalFloat = at(a, 10, IFCDURATION.class);
		StartTime = at(a, 11, IFCDATETIME.class);
		FinishTime = at(a, 12, IFCDATETIME.class);
	}
}
