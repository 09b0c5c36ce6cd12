/*
 * Holds twelve positive-length measures for a profile, each with a getter and no setter.
 * setAllAttributes runs the IFCPARAMETERIZEDPROFILEDEF call first and then reads positions 3 to
 * 14, one field per position in declaration order.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCRANERAILASHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE OverallHeight;
	protected IFCPOSITIVELENGTHMEASURE BaseWidth2;
	protected IFCPOSITIVELENGTHMEASURE Radius;
	protected IFCPOSITIVELENGTHMEASURE HeadWidth;
	protected IFCPOSITIVELENGTHMEASURE HeadDepth2;
	protected IFCPOSITIVELENGTHMEASURE HeadDepth3;
	protected IFCPOSITIVELENGTHMEASURE WebThickness;
	protected IFCPOSITIVELENGTHMEASURE BaseWidth4;
	protected IFCPOSITIVELENGTHMEASURE BaseDepth1;
	protected IFCPOSITIVELENGTHMEASURE BaseDepth2;
	protected IFCPOSITIVELENGTHMEASURE BaseDepth3;
	protected IFCPOSITIVELENGTHMEASURE CentreOfGravityInY;

	/**
	 * Each getter returns the stored field as is, which stays null until setAllAttributes assigns
	 * it.
	 */
	public IFCPOSITIVELENGTHMEASURE getOverallHeight() {
		return OverallHeight;
	}

	public IFCPOSITIVELENGTHMEASURE getBaseWidth2() {
		return BaseWidth2;
	}

	public IFCPOSITIVELENGTHMEASURE getRadius() {
		return Radius;
	}

	public IFCPOSITIVELENGTHMEASURE getHeadWidth() {
		return HeadWidth;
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

	public IFCPOSITIVELENGTHMEASURE getBaseWidth4() {
		return BaseWidth4;
	}

	public IFCPOSITIVELENGTHMEASURE getBaseDepth1() {
		return BaseDepth1;
	}

	public IFCPOSITIVELENGTHMEASURE getBaseDepth2() {
		return BaseDepth2;
	}

	public IFCPOSITIVELENGTHMEASURE getBaseDepth3() {
		return BaseDepth3;
	}

	public IFCPOSITIVELENGTHMEASURE getCentreOfGravityInY() {
		return CentreOfGravityInY;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Reading starts at 3, so positions 0 to 2 are left to the super call; the twelfth field
		// lands at 3 + 11 = 14.
		OverallHeight = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		BaseWidth2 = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		Radius = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		HeadWidth = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		HeadDepth2 = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
		HeadDepth3 = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		WebThickness = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		BaseWidth4 = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		BaseDepth1 = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
		BaseDepth2 = at(a, 12, IFCPOSITIVELENGTHMEASURE.class);
		BaseDepth3 = at(a, 13, IFCPOSITIVELENGTHMEASURE.class);
		// IFCCRANERAILFSHAPEPROFILEDEF has three fewer fields, so its last position is 11 rather
		// than 14.
		CentreOfGravityInY = at(a, 14, IFCPOSITIVELENGTHMEASURE.class);
	}
}
