/*
 * Holds nine positive-length measures for a profile, each with a getter and no setter, filled by
 * setAllAttributes from positions 3 to 11 after the IFCPARAMETERIZEDPROFILEDEF call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCRANERAILFSHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE OverallHeight;
	protected IFCPOSITIVELENGTHMEASURE HeadWidth;
	protected IFCPOSITIVELENGTHMEASURE Radius;
	protected IFCPOSITIVELENGTHMEASURE HeadDepth2;
	protected IFCPOSITIVELENGTHMEASURE HeadDepth3;
	protected IFCPOSITIVELENGTHMEASURE WebThickness;
	protected IFCPOSITIVELENGTHMEASURE BaseDepth1;
	protected IFCPOSITIVELENGTHMEASURE BaseDepth2;
	protected IFCPOSITIVELENGTHMEASURE CentreOfGravityInY;

	/**
	 * Getters hand back the stored reference, which is null before setAllAttributes has run.
	 */
	public IFCPOSITIVELENGTHMEASURE getOverallHeight() {
		return OverallHeight;
	}

	public IFCPOSITIVELENGTHMEASURE getHeadWidth() {
		return HeadWidth;
	}

	public IFCPOSITIVELENGTHMEASURE getRadius() {
		return Radius;
	}

	public IFCPOSITIVELENGTHMEASURE getHeadDepth2() {
		return HeadDepth2;
	}

	public IFCPOSITIVELENGTHMEASURE getHeadDepth3() {
		return HeadDepth3;
	}

	public IFCPOSITIVELENGTHMEASURE getWebThickness() {
		return WebThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getBaseDepth1() {
		return BaseDepth1;
	}

	public IFCPOSITIVELENGTHMEASURE getBaseDepth2() {
		return BaseDepth2;
	}

	public IFCPOSITIVELENGTHMEASURE getCentreOfGravityInY() {
		return CentreOfGravityInY;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// The field order differs from the A-shape class: HeadWidth sits at position 4 here but at
		// 6 there, so the two index lists are not interchangeable.
		OverallHeight = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		HeadWidth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		Radius = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		HeadDepth2 = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		HeadDepth3 = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
		WebThickness = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		BaseDepth1 = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		BaseDepth2 = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		CentreOfGravityInY = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
	}
}
