/*
 * Control assignment that adds a schedule time control from position 7, after the relating control
 * its parent reads at 6.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSIGNSTASKS extends IFCRELASSIGNSTOCONTROL {
	protected IFCSCHEDULETIMECONTROL TimeForTask;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TimeForTask = at(a, 7, IFCSCHEDULETIMECONTROL.class);
	}
}
