/*
 * Holds a curve given by a point list (position 0) and a segment list (position 1), plus a
 * self-intersection flag (position 2) that has no getter. getSegments returns the stored list as
 * is, null included.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCINDEXEDPOLYCURVE extends IFCBOUNDEDCURVE {
	protected IFCCARTESIANPOINTLIST Points;
	protected List<IFCSEGMENTINDEXSELECT> Segments;
	protected IFCBOOLEAN SelfIntersect;

	public IFCCARTESIANPOINTLIST getPoints() {
		return Points;
	}

	public List<IFCSEGMENTINDEXSELECT> getSegments() {
		return Segments;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Points = at(a, 0, IFCCARTESIANPOINTLIST.class);
		Segments = at(a, 1, List.class);
		SelfIntersect = at(a, 2, IFCBOOLEAN.class);
	}
}
