/*
 * Surface positioned by a 3D axis placement, read from position 0 and returned by getPosition.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELEMENTARYSURFACE extends IFCSURFACE {
	protected IFCAXIS2PLACEMENT3D Position;

	public IFCAXIS2PLACEMENT3D getPosition() {
		return Position;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Position = at(a, 0, IFCAXIS2PLACEMENT3D.class);
	}
}
