/*
 * Scheduling time record for a task: after the inherited step, seventeen values are read in
 * declaration order from positions 3 to 19, covering the duration kind, scheduled, early, late and
 * actual dates and durations, floats, a critical flag, a status time, remaining time and a
 * completion ratio; the recurring subtype continues at 20.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTASKTIME extends IFCSCHEDULINGTIME {
	protected IFCTASKDURATIONENUM DurationType;
	protected IFCDURATION ScheduleDuration;
	protected IFCDATETIME ScheduleStart;
	protected IFCDATETIME ScheduleFinish;
	protected IFCDATETIME EarlyStart;
	protected IFCDATETIME EarlyFinish;
	protected IFCDATETIME LateStart;
	protected IFCDATETIME LateFinish;
	protected IFCDURATION FreeFloat;
	protected IFCDURATION TotalFloat;
	protected IFCBOOLEAN IsCritical;
	protected IFCDATETIME StatusTime;
	protected IFCDURATION ActualDuration;
	protected IFCDATETIME ActualStart;
	protected IFCDATETIME ActualFinish;
	protected IFCDURATION RemainingTime;
	protected IFCPOSITIVERATIOMEASURE Completion;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Positions 0 to 2 are not read here.
		DurationType = at(a, 3, IFCTASKDURATIONENUM.class);
		ScheduleDuration = at(a, 4, IFCDURATION.class);
		// Date-time fields share one type, so the index alone decides the field; starts precede
		// finishes in each pair at 5 and 6, 7 and 8, 9 and 10, and 16 and 17.
		ScheduleStart = at(a, 5, IFCDATETIME.class);
		ScheduleFinish = at(a, 6, IFCDATETIME.class);
		EarlyStart = at(a, 7, IFCDATETIME.class);
		EarlyFinish = at(a, 8, IFCDATETIME.class);
		LateStart = at(a, 9, IFCDATETIME.class);
		LateFinish = at(a, 10, IFCDATETIME.class);
		FreeFloat = at(a, 11, IFCDURATION.class);
		TotalFloat = at(a, 12, IFCDURATION.class);
		IsCritical = at(a, 13, IFCBOOLEAN.class);
		StatusTime = at(a, 14, IFCDATETIME.class);
		ActualDuration = at(a, 15, IFCDURATION.class);
		ActualStart = at(a, 16, IFCDATETIME.class);
		ActualFinish = at(a, 17, IFCDATETIME.class);
		RemainingTime = at(a, 18, IFCDURATION.class);
		Completion = at(a, 19, IFCPOSITIVERATIOMEASURE.class);
	}
}
