/*
 * Holds a plane, an outer boundary curve and a vector of inner boundary curves, read from
 * positions 0, 1 and 2 after the superclass call, each with its own getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCURVEBOUNDEDPLANE extends IFCBOUNDEDSURFACE {
	protected IFCPLANE BasisSurface;
	protected IFCCURVE OuterBoundary;
	protected IFCCURVE_VECTOR InnerBoundaries;

	public IFCPLANE getBasisSurface() {
		return BasisSurface;
	}

	public IFCCURVE getOuterBoundary() {
		return OuterBoundary;
	}

	public IFCCURVE_VECTOR getInnerBoundaries() {
		return InnerBoundaries;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisSurface = at(a, 0, IFCPLANE.class);
		OuterBoundary = at(a, 1, IFCCURVE.class);
		InnerBoundaries = at(a, 2, IFCCURVE_VECTOR.class);
	}
}
