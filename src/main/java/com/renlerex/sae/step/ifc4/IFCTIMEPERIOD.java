/*
 * Pairs a start time and an end time, read from positions 0 and 1 after the SuperRoot call has
 * seen the same list.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTIMEPERIOD extends SuperRoot {
	protected IFCTIME StartTime;
	protected IFCTIME EndTime;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		StartTime = at(a, 0, IFCTIME.class);
		EndTime = at(a, 1, IFCTIME.class);
	}
}
