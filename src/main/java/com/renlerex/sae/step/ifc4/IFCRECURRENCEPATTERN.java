/*
 * Recurrence description with a type enumeration at index 0, day, weekday and month lists at
 * indexes 1 to 3, three integers at 4 to 6 and a list of time periods at 7. The lists are raw List
 * reads, so their elements are not type-checked here. No getters are provided.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCRECURRENCEPATTERN extends SuperRoot {
	protected IFCRECURRENCETYPEENUM RecurrenceType;
	protected List<IFCDAYINMONTHNUMBER> DayComponent;
	protected List<IFCDAYINWEEKNUMBER> WeekdayComponent;
	protected List<IFCMONTHINYEARNUMBER> MonthComponent;
	protected IFCINTEGER Position;
	protected IFCINTEGER Interval;
	protected IFCINTEGER Occurrences;
	protected List<IFCTIMEPERIOD> TimePeriods;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RecurrenceType = at(a, 0, IFCRECURRENCETYPEENUM.class);
		DayComponent = at(a, 1, List.class);
		WeekdayComponent = at(a, 2, List.class);
		MonthComponent = at(a, 3, List.class);
		// Position, interval and occurrences all share the IFCINTEGER type, so only the index
		// order tells them apart.
		Position = at(a, 4, IFCINTEGER.class);
		Interval = at(a, 5, IFCINTEGER.class);
		Occurrences = at(a, 6, IFCINTEGER.class);
		TimePeriods = at(a, 7, List.class);
	}
}
