/*
 * Parameterized profile holding twelve dimensions for the bottom and top flanges and the web,
 * which setAllAttributes fills from positions 3 to 14. Widths, depth and thicknesses use
 * IFCPOSITIVELENGTHMEASURE, radii use IFCNONNEGATIVELENGTHMEASURE and slopes use
 * IFCPLANEANGLEMEASURE. The class has nine getters; TopFlangeEdgeRadius and both slopes have none.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCASYMMETRICISHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE BottomFlangeWidth;
	protected IFCPOSITIVELENGTHMEASURE OverallDepth;
	protected IFCPOSITIVELENGTHMEASURE WebThickness;
	protected IFCPOSITIVELENGTHMEASURE BottomFlangeThickness;
	protected IFCNONNEGATIVELENGTHMEASURE BottomFlangeFilletRadius;
	protected IFCPOSITIVELENGTHMEASURE TopFlangeWidth;
	protected IFCPOSITIVELENGTHMEASURE TopFlangeThickness;
	protected IFCNONNEGATIVELENGTHMEASURE TopFlangeFilletRadius;
	protected IFCNONNEGATIVELENGTHMEASURE BottomFlangeEdgeRadius;
	/**
	 * Field order matches the position order in setAllAttributes, so the declarations read as the
	 * attribute layout.
	 */
	protected IFCPLANEANGLEMEASURE BottomFlangeSlope;
	protected IFCNONNEGATIVELENGTHMEASURE TopFlangeEdgeRadius;
	protected IFCPLANEANGLEMEASURE TopFlangeSlope;

	public IFCPOSITIVELENGTHMEASURE getBottomFlangeWidth() {
		return BottomFlangeWidth;
	}

	public IFCPOSITIVELENGTHMEASURE getOverallDepth() {
		return OverallDepth;
	}

	public IFCPOSITIVELENGTHMEASURE getWebThickness() {
		return WebThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getBottomFlangeThickness() {
		return BottomFlangeThickness;
	}

	public IFCNONNEGATIVELENGTHMEASURE getBottomFlangeFilletRadius() {
		return BottomFlangeFilletRadius;
	}

	public IFCPOSITIVELENGTHMEASURE getTopFlangeWidth() {
		return TopFlangeWidth;
	}

	public IFCPOSITIVELENGTHMEASURE getTopFlangeThickness() {
		return TopFlangeThickness;
	}

	public IFCNONNEGATIVELENGTHMEASURE getTopFlangeFilletRadius() {
		return TopFlangeFilletRadius;
	}

	public IFCNONNEGATIVELENGTHMEASURE getBottomFlangeEdgeRadius() {
		return BottomFlangeEdgeRadius;
	}

	@Override
	public void setAllAttributes(List a) {
		// The superclass call comes first; this method reads nothing below position 3.
		super.setAllAttributes(a);
		BottomFlangeWidth = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		OverallDepth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		WebThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		BottomFlangeThickness = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		BottomFlangeFilletRadius = at(a, 7, IFCNONNEGATIVELENGTHMEASURE.class);
		// Top flange values start at position 8, after the five bottom-flange and web values at 3
		// to 7.
		TopFlangeWidth = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		TopFlangeThickness = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		TopFlangeFilletRadius = at(a, 10, IFCNONNEGATIVELENGTHMEASURE.class);
		// Positions 11 to 14 alternate bottom and top: bottom edge radius, bottom slope, top edge
		// radius, top slope.
		BottomFlangeEdgeRadius = at(a, 11, IFCNONNEGATIVELENGTHMEASURE.class);
		BottomFlangeSlope = at(a, 12, IFCPLANEANGLEMEASURE.class);
		TopFlangeEdgeRadius = at(a, 13, IFCNONNEGATIVELENGTHMEASURE.class);
		TopFlangeSlope = at(a, 14, IFCPLANEANGLEMEASURE.class);
	}
}
