/*
 * Profile definition that adds a 2D axis placement, read from index 2 after the inherited
 * attributes and returned as stored.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPARAMETERIZEDPROFILEDEF extends IFCPROFILEDEF {
	protected IFCAXIS2PLACEMENT2D Position;

	public IFCAXIS2PLACEMENT2D getPosition() {
		return Position;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Position = at(a, 2, IFCAXIS2PLACEMENT2D.class);
	}
}
