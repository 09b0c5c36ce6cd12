/*
 * Holds the dimensions of an L-shaped profile, seven positive lengths and one plane angle, read
 * from positions 3 to 10 after the parameterized-profile parent, each with a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCLSHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE Depth;
	protected IFCPOSITIVELENGTHMEASURE Width;
	protected IFCPOSITIVELENGTHMEASURE Thickness;
	protected IFCPOSITIVELENGTHMEASURE FilletRadius;
	protected IFCPOSITIVELENGTHMEASURE EdgeRadius;
	/**
	 * The one field here of angle type rather than positive length; it sits at position 8, between
	 * the edge radius and the centre of gravity values.
	 */
	protected IFCPLANEANGLEMEASURE LegSlope;
	protected IFCPOSITIVELENGTHMEASURE CentreOfGravityInX;
	protected IFCPOSITIVELENGTHMEASURE CentreOfGravityInY;

	public IFCPOSITIVELENGTHMEASURE getDepth() {
		return Depth;
	}

	public IFCPOSITIVELENGTHMEASURE getWidth() {
		return Width;
	}

	public IFCPOSITIVELENGTHMEASURE getThickness() {
		return Thickness;
	}

	public IFCPOSITIVELENGTHMEASURE getFilletRadius() {
		return FilletRadius;
	}

	public IFCPOSITIVELENGTHMEASURE getEdgeRadius() {
		return EdgeRadius;
	}

	public IFCPLANEANGLEMEASURE getLegSlope() {
		return LegSlope;
	}

	public IFCPOSITIVELENGTHMEASURE getCentreOfGravityInX() {
		return CentreOfGravityInX;
	}

	public IFCPOSITIVELENGTHMEASURE getCentreOfGravityInY() {
		return CentreOfGravityInY;
	}

	@Override
	public void setAllAttributes(List a) {
		// The parent reads its attributes first. Because seven fields share one type, a shift in
		// list order would quietly swap values: depth must sit at 3 and width at 4, for example.
		super.setAllAttributes(a);
		Depth = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		Width = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		Thickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		FilletRadius = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		EdgeRadius = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
		LegSlope = at(a, 8, IFCPLANEANGLEMEASURE.class);
		CentreOfGravityInX = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		CentreOfGravityInY = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
	}
}
