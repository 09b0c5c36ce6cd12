/*
 * Hollow rectangle profile that adds wall thickness and inner and outer fillet radii to a solid
 * rectangle profile.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRECTANGLEHOLLOWPROFILEDEF extends IFCRECTANGLEPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE WallThickness;
	protected IFCPOSITIVELENGTHMEASURE InnerFilletRadius;
	protected IFCPOSITIVELENGTHMEASURE OuterFilletRadius;

	public IFCPOSITIVELENGTHMEASURE getWallThickness() {
		return WallThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getInnerFilletRadius() {
		return InnerFilletRadius;
	}

	public IFCPOSITIVELENGTHMEASURE getOuterFilletRadius() {
		return OuterFilletRadius;
	}

	@Override
	public void setAllAttributes(List a) {
		// The parent call fills XDim from position 3 and YDim from position 4, so this override
		// reads positions 5, 6 and 7. For example, element 5 becomes WallThickness, and element 7
		// becomes OuterFilletRadius.
		super.setAllAttributes(a);
		WallThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		InnerFilletRadius = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		OuterFilletRadius = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
	}
}
