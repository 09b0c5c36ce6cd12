/*
 * Describes an L-shaped profile by depth, width, thickness, two radii and a leg slope, read from
 * positions 3 to 8, each with a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLSHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE Depth;
	protected IFCPOSITIVELENGTHMEASURE Width;
	protected IFCPOSITIVELENGTHMEASURE Thickness;
	protected IFCNONNEGATIVELENGTHMEASURE FilletRadius;
	protected IFCNONNEGATIVELENGTHMEASURE EdgeRadius;
	protected IFCPLANEANGLEMEASURE LegSlope;

	/**
	 * Each getter returns the stored reference, which is null until setAllAttributes has run.
	 */
	public IFCPOSITIVELENGTHMEASURE getDepth() {
		return Depth;
	}

	public IFCPOSITIVELENGTHMEASURE getWidth() {
		return Width;
	}

	public IFCPOSITIVELENGTHMEASURE getThickness() {
		return Thickness;
	}

	public IFCNONNEGATIVELENGTHMEASURE getFilletRadius() {
		return FilletRadius;
	}

	public IFCNONNEGATIVELENGTHMEASURE getEdgeRadius() {
		return EdgeRadius;
	}

	public IFCPLANEANGLEMEASURE getLegSlope() {
		return LegSlope;
	}

	@Override
	public void setAllAttributes(List a) {
		// The superclass call runs first; this method reads nothing below position 3.
		super.setAllAttributes(a);
		Depth = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		Width = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		Thickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		// The two radii use the non-negative length type, while depth, width and thickness use the
		// positive length type.
		FilletRadius = at(a, 6, IFCNONNEGATIVELENGTHMEASURE.class);
		EdgeRadius = at(a, 7, IFCNONNEGATIVELENGTHMEASURE.class);
		LegSlope = at(a, 8, IFCPLANEANGLEMEASURE.class);
	}
}
