/*
 * Describes a polyline as a list of cartesian points, read from position 0 after the superclass
 * call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPOLYLINE extends IFCBOUNDEDCURVE {
	protected IFCCARTESIANPOINT_VECTOR Points;

	public IFCCARTESIANPOINT_VECTOR getPoints() {
		return Points;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// The list is stored and returned as the same object, so changes made through getPoints
		// show up here.
		Points = at(a, 0, IFCCARTESIANPOINT_VECTOR.class);
	}
}
