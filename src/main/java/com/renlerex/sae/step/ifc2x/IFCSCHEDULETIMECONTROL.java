/*
 * Holds the timing data of a control object: eighteen attributes at positions 5 to 22, read after
 * the superclass call covers the positions below 5. Start and finish dates, status time, durations
 * and floats are kept as parsed wrappers, with no getters and no arithmetic. No ordering between
 * the dates is enforced here. IsCritical uses the shared BOOLEAN type, and Completion uses a
 * positive ratio.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCSCHEDULETIMECONTROL extends IFCCONTROL {
	protected IFCDATETIMESELECT ActualStart;
	protected IFCDATETIMESELECT EarlyStart;
	protected IFCDATETIMESELECT LateStart;
	protected IFCDATETIMESELECT ScheduleStart;
	protected IFCDATETIMESELECT ActualFinish;
	protected IFCDATETIMESELECT EarlyFinish;
	protected IFCDATETIMESELECT LateFinish;
	protected IFCDATETIMESELECT ScheduleFinish;
	protected IFCTIMEMEASURE ScheduleDuration;
	protected IFCTIMEMEASURE ActualDuration;
	protected IFCTIMEMEASURE RemainingTime;
	protected IFCTIMEMEASURE FreeFloat;
	protected IFCTIMEMEASURE TotalFloat;
	protected BOOLEAN IsCritical;
	protected IFCDATETIMESELECT StatusTime;
	protected IFCTIMEMEASURE StartFloat;
	protected IFCTIMEMEASURE FinishFloat;
	protected IFCPOSITIVERATIOMEASURE Completion;
	/**
	 * A single transient reference rather than a vector. It is not read from the attribute list.
	 */
	protected transient IFCRELASSIGNSTASKS ScheduleTimeControlAssigned;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Each index must match the entity's attribute order exactly. Adding a field in the middle
		// means shifting every index after it, up to Completion at 22.
		ActualStart = at(a, 5, IFCDATETIMESELECT.class);
		EarlyStart = at(a, 6, IFCDATETIMESELECT.class);
		LateStart = at(a, 7, IFCDATETIMESELECT.class);
		ScheduleStart = at(a, 8, IFCDATETIMESELECT.class);
		ActualFinish = at(a, 9, IFCDATETIMESELECT.class);
		EarlyFinish = at(a, 10, IFCDATETIMESELECT.class);
		LateFinish = at(a, 11, IFCDATETIMESELECT.class);
		ScheduleFinish = at(a, 12, IFCDATETIMESELECT.class);
		ScheduleDuration = at(a, 13, IFCTIMEMEASURE.class);
		ActualDuration = at(a, 14, IFCTIMEMEASURE.class);
		RemainingTime = at(a, 15, IFCTIMEMEASURE.class);
		FreeFloat = at(a, 16, IFCTIMEMEASURE.class);
		TotalFloat = at(a, 17, IFCTIMEMEASURE.class);
		IsCritical = at(a, 18, BOOLEAN.class);
		StatusTime = at(a, 19, IFCDATETIMESELECT.class);
		StartFloat = at(a, 20, IFCTIMEMEASURE.class);
		FinishFloat = at(a, 21, IFCTIMEMEASURE.class);
		Completion = at(a, 22, IFCPOSITIVERATIOMEASURE.class);
	}
}
