/*
 * Connection condition holding slippage lengths along X, Y and Z.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSLIPPAGECONNECTIONCONDITION extends IFCSTRUCTURALCONNECTIONCONDITION {
	protected IFCLENGTHMEASURE SlippageX;
	protected IFCLENGTHMEASURE SlippageY;
	protected IFCLENGTHMEASURE SlippageZ;

	@Override
	public void setAllAttributes(List a) {
		// The super call comes first; this class then uses indices 1, 2 and 3 for X, Y and Z in
		// that order.
		super.setAllAttributes(a);
		SlippageX = at(a, 1, IFCLENGTHMEASURE.class);
		SlippageY = at(a, 2, IFCLENGTHMEASURE.class);
		SlippageZ = at(a, 3, IFCLENGTHMEASURE.class);
	}
}
