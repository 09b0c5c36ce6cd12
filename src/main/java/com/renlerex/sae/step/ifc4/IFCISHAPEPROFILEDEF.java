/*
 * Describes an I-shaped profile by seven dimensions read from positions 3 to 9, after the
 * parameterized profile's own attributes. Getters expose the first five, while FlangeEdgeRadius
 * and FlangeSlope are stored with no accessor in this class.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCISHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE OverallWidth;
	protected IFCPOSITIVELENGTHMEASURE OverallDepth;
	protected IFCPOSITIVELENGTHMEASURE WebThickness;
	protected IFCPOSITIVELENGTHMEASURE FlangeThickness;
	protected IFCNONNEGATIVELENGTHMEASURE FilletRadius;
	protected IFCNONNEGATIVELENGTHMEASURE FlangeEdgeRadius;
	protected IFCPLANEANGLEMEASURE FlangeSlope;

	/**
	 * Each getter returns the stored reference, which is null until setAllAttributes has assigned
	 * it.
	 */
	public IFCPOSITIVELENGTHMEASURE getOverallWidth() {
		return OverallWidth;
	}

	public IFCPOSITIVELENGTHMEASURE getOverallDepth() {
		return OverallDepth;
	}

	public IFCPOSITIVELENGTHMEASURE getWebThickness() {
		return WebThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getFlangeThickness() {
		return FlangeThickness;
	}

	public IFCNONNEGATIVELENGTHMEASURE getFilletRadius() {
		return FilletRadius;
	}

	@Override
	public void setAllAttributes(List a) {
		// The superclass call fills the inherited fields first; this method reads nothing below
		// position 3.
		super.setAllAttributes(a);
		OverallWidth = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		OverallDepth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		WebThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		FlangeThickness = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		// The two radii use the non-negative length type, while the width, depth and both
		// thicknesses use the positive length type.
		FilletRadius = at(a, 7, IFCNONNEGATIVELENGTHMEASURE.class);
		FlangeEdgeRadius = at(a, 8, IFCNONNEGATIVELENGTHMEASURE.class);
		FlangeSlope = at(a, 9, IFCPLANEANGLEMEASURE.class);
	}
}
