/*
 * U-shaped profile definition made of six positive lengths, one flange slope and a
 * centre-of-gravity offset in X. setAllAttributes reads all eight from positions 3 to 10 after the
 * parent call on the same list, and each value is exposed through a getter with no setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCUSHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE Depth;
	protected IFCPOSITIVELENGTHMEASURE FlangeWidth;
	protected IFCPOSITIVELENGTHMEASURE WebThickness;
	protected IFCPOSITIVELENGTHMEASURE FlangeThickness;
	protected IFCPOSITIVELENGTHMEASURE FilletRadius;
	protected IFCPOSITIVELENGTHMEASURE EdgeRadius;
	protected IFCPLANEANGLEMEASURE FlangeSlope;
	protected IFCPOSITIVELENGTHMEASURE CentreOfGravityInX;

	public IFCPOSITIVELENGTHMEASURE getDepth() {
		return Depth;
	}

	public IFCPOSITIVELENGTHMEASURE getFlangeWidth() {
		return FlangeWidth;
	}

	public IFCPOSITIVELENGTHMEASURE getWebThickness() {
		return WebThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getFlangeThickness() {
		return FlangeThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getFilletRadius() {
		return FilletRadius;
	}

	public IFCPOSITIVELENGTHMEASURE getEdgeRadius() {
		return EdgeRadius;
	}

	public IFCPLANEANGLEMEASURE getFlangeSlope() {
		return FlangeSlope;
	}

	public IFCPOSITIVELENGTHMEASURE getCentreOfGravityInX() {
		return CentreOfGravityInX;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Seven of the eight fields share the positive-length type, so only the index decides each
		// one; depth is 3, flange width 4 and edge radius 8.
		Depth = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		FlangeWidth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		WebThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		FlangeThickness = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		FilletRadius = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
		EdgeRadius = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		// Compared with the T profile, there is a single edge radius and a single slope, so the
		// slope lands at 9 and the centre of gravity at 10.
		FlangeSlope = at(a, 9, IFCPLANEANGLEMEASURE.class);
		CentreOfGravityInX = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
	}
}
