/*
 * Bounded surface made of a plane, one outer boundary curve and a list of inner boundary curves,
 * set from indexes 0, 1 and 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCURVEBOUNDEDPLANE extends IFCBOUNDEDSURFACE {
	protected IFCPLANE BasisSurface;
	protected IFCCURVE OuterBoundary;
	protected List<IFCCURVE> InnerBoundaries;

	public IFCPLANE getBasisSurface() {
		return BasisSurface;
	}

	public IFCCURVE getOuterBoundary() {
		return OuterBoundary;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show in this object.
	 */
	public List<IFCCURVE> getInnerBoundaries() {
		return InnerBoundaries;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisSurface = at(a, 0, IFCPLANE.class);
		OuterBoundary = at(a, 1, IFCCURVE.class);
		InnerBoundaries = at(a, 2, List.class);
	}
}
