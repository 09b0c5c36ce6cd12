/*
 * Hollow rectangle profile that extends the solid rectangle with a wall thickness and inner and
 * outer fillet radii at indexes 5 to 7. Each getter returns its field unchanged, which is null
 * when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRECTANGLEHOLLOWPROFILEDEF extends IFCRECTANGLEPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE WallThickness;
	protected IFCNONNEGATIVELENGTHMEASURE InnerFilletRadius;
	protected IFCNONNEGATIVELENGTHMEASURE OuterFilletRadius;

	public IFCPOSITIVELENGTHMEASURE getWallThickness() {
		return WallThickness;
	}

	public IFCNONNEGATIVELENGTHMEASURE getInnerFilletRadius() {
		return InnerFilletRadius;
	}

	public IFCNONNEGATIVELENGTHMEASURE getOuterFilletRadius() {
		return OuterFilletRadius;
	}

	@Override
	public void setAllAttributes(List a) {
		// The parent reads XDim and YDim at indexes 3 and 4, so this call must come before the
		// reads at 5 to 7.
		super.setAllAttributes(a);
		WallThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		InnerFilletRadius = at(a, 6, IFCNONNEGATIVELENGTHMEASURE.class);
		OuterFilletRadius = at(a, 7, IFCNONNEGATIVELENGTHMEASURE.class);
	}
}
