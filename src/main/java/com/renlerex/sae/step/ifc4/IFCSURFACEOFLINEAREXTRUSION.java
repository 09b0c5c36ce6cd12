/*
 * Swept surface extruded along a direction: after the profile and placement at positions 0 and 1,
 * it reads the direction at 2 and depth at 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACEOFLINEAREXTRUSION extends IFCSWEPTSURFACE {
	protected IFCDIRECTION ExtrudedDirection;
	protected IFCLENGTHMEASURE Depth;

	public IFCLENGTHMEASURE getDepth() {
		return Depth;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ExtrudedDirection = at(a, 2, IFCDIRECTION.class);
		Depth = at(a, 3, IFCLENGTHMEASURE.class);
	}
}
