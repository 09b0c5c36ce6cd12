/*
 * Adds two lists of IFCWORKTIME, from positions 6 and 7, and an IFCWORKCALENDARTYPEENUM from
 * position 8, after IFCCONTROL has read its attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWORKCALENDAR extends IFCCONTROL {
	protected List<IFCWORKTIME> WorkingTimes;
	protected List<IFCWORKTIME> ExceptionTimes;
	protected IFCWORKCALENDARTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WorkingTimes = at(a, 6, List.class);
		ExceptionTimes = at(a, 7, List.class);
		PredefinedType = at(a, 8, IFCWORKCALENDARTYPEENUM.class);
	}
}
