/*
 * Parameterized C-shaped profile that holds depth, width, wall thickness, girth and internal
 * fillet radius, set from indexes 3 to 7 after the parent's fields, each with its own getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCSHAPEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE Depth;
	protected IFCPOSITIVELENGTHMEASURE Width;
	protected IFCPOSITIVELENGTHMEASURE WallThickness;
	protected IFCPOSITIVELENGTHMEASURE Girth;
	/**
	 * Uses the non-negative length type, whereas the other four dimensions use the positive one.
	 */
	protected IFCNONNEGATIVELENGTHMEASURE InternalFilletRadius;

	/**
	 * Each getter returns the stored measure object, which is null until setAllAttributes has run.
	 */
	public IFCPOSITIVELENGTHMEASURE getDepth() {
		return Depth;
	}

	public IFCPOSITIVELENGTHMEASURE getWidth() {
		return Width;
	}

	public IFCPOSITIVELENGTHMEASURE getWallThickness() {
		return WallThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getGirth() {
		return Girth;
	}

	public IFCNONNEGATIVELENGTHMEASURE getInternalFilletRadius() {
		return InternalFilletRadius;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Depth = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		Width = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		WallThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		Girth = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		InternalFilletRadius = at(a, 7, IFCNONNEGATIVELENGTHMEASURE.class);
	}
}
