/*
 * T-shaped profile definition made of seven positive lengths, two slope angles and a
 * centre-of-gravity offset. setAllAttributes fills all ten from positions 3 to 12 after the parent
 * call on the same list, and each field has a read-only getter; with no setters, values change
 * only through another setAllAttributes call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTSHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE Depth;
	protected IFCPOSITIVELENGTHMEASURE FlangeWidth;
	protected IFCPOSITIVELENGTHMEASURE WebThickness;
	protected IFCPOSITIVELENGTHMEASURE FlangeThickness;
	protected IFCPOSITIVELENGTHMEASURE FilletRadius;
	protected IFCPOSITIVELENGTHMEASURE FlangeEdgeRadius;
	protected IFCPOSITIVELENGTHMEASURE WebEdgeRadius;
	protected IFCPLANEANGLEMEASURE WebSlope;
	protected IFCPLANEANGLEMEASURE FlangeSlope;
	protected IFCPOSITIVELENGTHMEASURE CentreOfGravityInY;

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

	public IFCPOSITIVELENGTHMEASURE getFlangeEdgeRadius() {
		return FlangeEdgeRadius;
	}

	public IFCPOSITIVELENGTHMEASURE getWebEdgeRadius() {
		return WebEdgeRadius;
	}

	public IFCPLANEANGLEMEASURE getWebSlope() {
		return WebSlope;
	}

	public IFCPLANEANGLEMEASURE getFlangeSlope() {
		return FlangeSlope;
	}

	public IFCPOSITIVELENGTHMEASURE getCentreOfGravityInY() {
		return CentreOfGravityInY;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Eight of the ten fields share the positive-length type, so position order alone decides
		// which dimension a value lands in; for example, 3 is depth and 4 is flange width.
		Depth = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		FlangeWidth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		WebThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		FlangeThickness = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		FilletRadius = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
		FlangeEdgeRadius = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		WebEdgeRadius = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		// The two slopes sit at positions 10 and 11, between the web edge radius and the centre of
		// gravity, so inserting a field earlier would shift every later index.
		WebSlope = at(a, 10, IFCPLANEANGLEMEASURE.class);
		FlangeSlope = at(a, 11, IFCPLANEANGLEMEASURE.class);
		CentreOfGravityInY = at(a, 12, IFCPOSITIVELENGTHMEASURE.class);
	}
}
