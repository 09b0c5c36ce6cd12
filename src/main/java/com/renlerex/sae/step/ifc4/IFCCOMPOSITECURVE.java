/*
 * Bounded curve built from an ordered list of segments plus a self-intersection flag, taken from
 * indexes 0 and 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOMPOSITECURVE extends IFCBOUNDEDCURVE {
	protected List<IFCCOMPOSITECURVESEGMENT> Segments;
	protected IFCLOGICAL SelfIntersect;

	public List<IFCCOMPOSITECURVESEGMENT> getSegments() {
		return Segments;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// List.class carries no element type, so the elements are not checked as
		// IFCCOMPOSITECURVESEGMENT when assigned.
		Segments = at(a, 0, List.class);
		SelfIntersect = at(a, 1, IFCLOGICAL.class);
	}
}
