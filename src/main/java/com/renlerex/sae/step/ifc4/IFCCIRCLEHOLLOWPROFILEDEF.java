/*
 * Circle profile that adds a wall thickness at position 4, right after the radius the parent reads
 * at position 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCIRCLEHOLLOWPROFILEDEF extends IFCCIRCLEPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE WallThickness;

	public IFCPOSITIVELENGTHMEASURE getWallThickness() {
		return WallThickness;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WallThickness = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
	}
}
