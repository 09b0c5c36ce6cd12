/*
 * Adds the relating process and a quantity with unit at positions 6 and 7, following the
 * assignment fields at 4 and 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSIGNSTOPROCESS extends IFCRELASSIGNS {
	protected IFCPROCESSSELECT RelatingProcess;
	protected IFCMEASUREWITHUNIT QuantityInProcess;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingProcess = at(a, 6, IFCPROCESSSELECT.class);
		QuantityInProcess = at(a, 7, IFCMEASUREWITHUNIT.class);
	}
}
