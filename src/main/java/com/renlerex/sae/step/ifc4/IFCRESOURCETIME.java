/*
 * Scheduling-time record for a resource, holding fifteen planned, actual and remaining values for
 * work, usage, start, finish and completion. It extends IFCSCHEDULINGTIME, whose three fields use
 * indices 0 to 2, and sets its own from indices 3 through 17.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRESOURCETIME extends IFCSCHEDULINGTIME {
	protected IFCDURATION ScheduleWork;
	protected IFCPOSITIVERATIOMEASURE ScheduleUsage;
	protected IFCDATETIME ScheduleStart;
	protected IFCDATETIME ScheduleFinish;
	protected IFCLABEL ScheduleContour;
	protected IFCDURATION LevelingDelay;
	protected IFCBOOLEAN IsOverAllocated;
	protected IFCDATETIME StatusTime;
	protected IFCDURATION ActualWork;
	protected IFCPOSITIVERATIOMEASURE ActualUsage;
	protected IFCDATETIME ActualStart;
	protected IFCDATETIME ActualFinish;
	protected IFCDURATION RemainingWork;
	protected IFCPOSITIVERATIOMEASURE RemainingUsage;
	protected IFCPOSITIVERATIOMEASURE Completion;

	@Override
	public void setAllAttributes(List a) {
		// The super call must come first so Name, DataOrigin and UserDefinedDataOrigin are set
		// from 0 to 2; the indices here follow on with no gap, from ScheduleWork at 3 to
		// Completion at 17.
		super.setAllAttributes(a);
		ScheduleWork = at(a, 3, IFCDURATION.class);
		ScheduleUsage = at(a, 4, IFCPOSITIVERATIOMEASURE.class);
		ScheduleStart = at(a, 5, IFCDATETIME.class);
		ScheduleFinish = at(a, 6, IFCDATETIME.class);
		ScheduleContour = at(a, 7, IFCLABEL.class);
		LevelingDelay = at(a, 8, IFCDURATION.class);
		IsOverAllocated = at(a, 9, IFCBOOLEAN.class);
		// StatusTime sits between the schedule group ending at 9 and the actual group starting at
		// 11.
		StatusTime = at(a, 10, IFCDATETIME.class);
		ActualWork = at(a, 11, IFCDURATION.class);
		ActualUsage = at(a, 12, IFCPOSITIVERATIOMEASURE.class);
		ActualStart = at(a, 13, IFCDATETIME.class);
		ActualFinish = at(a, 14, IFCDATETIME.class);
		RemainingWork = at(a, 15, IFCDURATION.class);
		RemainingUsage = at(a, 16, IFCPOSITIVERATIOMEASURE.class);
		Completion = at(a, 17, IFCPOSITIVERATIOMEASURE.class);
	}
}
