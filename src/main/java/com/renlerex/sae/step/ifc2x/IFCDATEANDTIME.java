/*
 * Combines a calendar date from position 0 with a local time from position 1, and fits any
 * IFCDATETIMESELECT field, such as IFCCOSTSCHEDULE's dates.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCDATEANDTIME extends SuperRoot implements IFCDATETIMESELECT, IFCOBJECTREFERENCESELECT {
	protected IFCCALENDARDATE DateComponent;
	protected IFCLOCALTIME TimeComponent;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DateComponent = at(a, 0, IFCCALENDARDATE.class);
		TimeComponent = at(a, 1, IFCLOCALTIME.class);
	}
}
