/*
 * Task time that adds a recurrence pattern from position 20, right after the parent's last value
 * at 19.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTASKTIMERECURRING extends IFCTASKTIME {
	protected IFCRECURRENCEPATTERN Recurrence;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Recurrence = at(a, 20, IFCRECURRENCEPATTERN.class);
	}
}
