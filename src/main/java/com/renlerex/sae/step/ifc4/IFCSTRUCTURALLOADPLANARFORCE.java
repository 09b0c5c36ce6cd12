/*
 * Static load holding planar forces along X, Y and Z; after the inherited step reads the name at
 * position 0, positions 1, 2 and 3 fill the X, Y and Z components.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADPLANARFORCE extends IFCSTRUCTURALLOADSTATIC {
	protected IFCPLANARFORCEMEASURE PlanarForceX;
	protected IFCPLANARFORCEMEASURE PlanarForceY;
	protected IFCPLANARFORCEMEASURE PlanarForceZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PlanarForceX = at(a, 1, IFCPLANARFORCEMEASURE.class);
		PlanarForceY = at(a, 2, IFCPLANARFORCEMEASURE.class);
		PlanarForceZ = at(a, 3, IFCPLANARFORCEMEASURE.class);
	}
}
