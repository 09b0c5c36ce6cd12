/*
 * Curve base for conics that holds only a placement, set from index 0 and returned by getPosition.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONIC extends IFCCURVE {
	protected IFCAXIS2PLACEMENT Position;

	public IFCAXIS2PLACEMENT getPosition() {
		return Position;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Position = at(a, 0, IFCAXIS2PLACEMENT.class);
	}
}
