/*
 * Fills an event's time record from a positional attribute list. The parent scheduling-time fields
 * come first, then positions 3 to 6 give the actual, early, late and scheduled dates, each read as
 * an IFCDATETIME.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEVENTTIME extends IFCSCHEDULINGTIME {
	protected IFCDATETIME ActualDate;
	protected IFCDATETIME EarlyDate;
	protected IFCDATETIME LateDate;
	protected IFCDATETIME ScheduleDate;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ActualDate = at(a, 3, IFCDATETIME.class);
		EarlyDate = at(a, 4, IFCDATETIME.class);
		LateDate = at(a, 5, IFCDATETIME.class);
		ScheduleDate = at(a, 6, IFCDATETIME.class);
	}
}
