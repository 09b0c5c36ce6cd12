/*
 * Element with an operation type and capacities by weight and by count, read from positions 8 to
 * 10; only the operation type has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTRANSPORTELEMENT extends IFCELEMENT {
	protected IFCTRANSPORTELEMENTTYPEENUM OperationType;
	protected IFCMASSMEASURE CapacityByWeight;
	protected IFCCOUNTMEASURE CapacityByNumber;

	public IFCTRANSPORTELEMENTTYPEENUM getOperationType() {
		return OperationType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OperationType = at(a, 8, IFCTRANSPORTELEMENTTYPEENUM.class);
		CapacityByWeight = at(a, 9, IFCMASSMEASURE.class);
		CapacityByNumber = at(a, 10, IFCCOUNTMEASURE.class);
	}
}
