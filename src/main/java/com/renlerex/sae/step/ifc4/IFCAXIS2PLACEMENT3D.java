/*
 * Three-dimensional placement that adds an axis and a reference direction, read from attribute
 * positions 1 and 2 after the superclass call, and usable wherever an IFCAXIS2PLACEMENT is
 * expected.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAXIS2PLACEMENT3D extends IFCPLACEMENT implements IFCAXIS2PLACEMENT {
	protected IFCDIRECTION Axis;
	protected IFCDIRECTION RefDirection;

	public IFCDIRECTION getAxis() {
		return Axis;
	}

	public IFCDIRECTION getRefDirection() {
		return RefDirection;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Axis = at(a, 1, IFCDIRECTION.class);
		RefDirection = at(a, 2, IFCDIRECTION.class);
	}
}
