/*
 * Process record for a task: after the inherited step, positions 7 to 12 give status, work method,
 * milestone flag, integer priority, a task time object and the task type.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTASK extends IFCPROCESS {
	protected IFCLABEL Status;
	protected IFCLABEL WorkMethod;
	protected IFCBOOLEAN IsMilestone;
	protected IFCINTEGER Priority;
	protected IFCTASKTIME TaskTime;
	protected IFCTASKTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Status = at(a, 7, IFCLABEL.class);
		WorkMethod = at(a, 8, IFCLABEL.class);
		IsMilestone = at(a, 9, IFCBOOLEAN.class);
		Priority = at(a, 10, IFCINTEGER.class);
		// Holds a whole IFCTASKTIME record, not a single date.
		TaskTime = at(a, 11, IFCTASKTIME.class);
		PredefinedType = at(a, 12, IFCTASKTYPEENUM.class);
	}
}
