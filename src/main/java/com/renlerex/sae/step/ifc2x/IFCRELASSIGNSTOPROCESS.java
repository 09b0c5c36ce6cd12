/*
 * Process assignment that reads the relating process at position 6 and a quantity with unit at 7;
 * neither has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSIGNSTOPROCESS extends IFCRELASSIGNS {
	protected IFCPROCESS RelatingProcess;
	protected IFCMEASUREWITHUNIT QuantityInProcess;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingProcess = at(a, 6, IFCPROCESS.class);
		QuantityInProcess = at(a, 7, IFCMEASUREWITHUNIT.class);
	}
}
