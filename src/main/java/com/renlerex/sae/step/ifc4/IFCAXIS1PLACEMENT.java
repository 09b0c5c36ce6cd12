/*
 * Placement carrying one axis direction, filled from attribute position 1 after the superclass
 * call and returned as stored by getAxis.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAXIS1PLACEMENT extends IFCPLACEMENT {
	protected IFCDIRECTION Axis;

	public IFCDIRECTION getAxis() {
		return Axis;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Axis = at(a, 1, IFCDIRECTION.class);
	}
}
