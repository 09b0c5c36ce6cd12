/*
 * Two-dimensional placement that adds a reference direction from attribute position 1 after the
 * super call, and can be held as an IFCAXIS2PLACEMENT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAXIS2PLACEMENT2D extends IFCPLACEMENT implements IFCAXIS2PLACEMENT {
	protected IFCDIRECTION RefDirection;

	public IFCDIRECTION getRefDirection() {
		return RefDirection;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RefDirection = at(a, 1, IFCDIRECTION.class);
	}
}
