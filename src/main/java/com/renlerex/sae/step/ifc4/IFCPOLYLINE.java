/*
 * Bounded curve holding a point list from index 0. getPoints returns the field as stored, so it is
 * null before setAllAttributes runs.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPOLYLINE extends IFCBOUNDEDCURVE {
	protected List<IFCCARTESIANPOINT> Points;

	public List<IFCCARTESIANPOINT> getPoints() {
		return Points;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Points = at(a, 0, List.class);
	}
}
