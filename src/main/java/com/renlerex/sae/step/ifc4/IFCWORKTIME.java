/*
 * Adds an IFCRECURRENCEPATTERN and start and finish IFCDATEs, read from positions 3, 4 and 5 after
 * IFCSCHEDULINGTIME has read its attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWORKTIME extends IFCSCHEDULINGTIME {
	protected IFCRECURRENCEPATTERN RecurrencePattern;
	protected IFCDATE Start;
	protected IFCDATE Finish;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RecurrencePattern = at(a, 3, IFCRECURRENCEPATTERN.class);
		Start = at(a, 4, IFCDATE.class);
		Finish = at(a, 5, IFCDATE.class);
	}
}
