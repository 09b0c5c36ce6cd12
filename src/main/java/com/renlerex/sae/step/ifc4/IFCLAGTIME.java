/*
 * Extends the scheduling time with a lag value typed by IFCTIMEORRATIOSELECT and a duration type
 * enum, read from positions 3 and 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLAGTIME extends IFCSCHEDULINGTIME {
	protected IFCTIMEORRATIOSELECT LagValue;
	protected IFCTASKDURATIONENUM DurationType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LagValue = at(a, 3, IFCTIMEORRATIOSELECT.class);
		DurationType = at(a, 4, IFCTASKDURATIONENUM.class);
	}
}
