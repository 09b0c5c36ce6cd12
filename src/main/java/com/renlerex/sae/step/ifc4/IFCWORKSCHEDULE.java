/*
 * After IFCWORKCONTROL fills positions 6 to 12, this class reads PredefinedType from position 13.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWORKSCHEDULE extends IFCWORKCONTROL {
	protected IFCWORKSCHEDULETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 13, IFCWORKSCHEDULETYPEENUM.class);
	}
}
