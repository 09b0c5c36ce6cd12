/*
 * Adds the relating control, read at position 6 after the assignment fields at 4 and 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSIGNSTOCONTROL extends IFCRELASSIGNS {
	protected IFCCONTROL RelatingControl;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingControl = at(a, 6, IFCCONTROL.class);
	}
}
