/*
 * Describes a closed loop as a list of cartesian points, read from position 0 after the superclass
 * call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPOLYLOOP extends IFCLOOP {
	protected IFCCARTESIANPOINT_VECTOR Polygon;

	public IFCCARTESIANPOINT_VECTOR getPolygon() {
		return Polygon;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// getPolygon returns this stored list object, not a copy.
		Polygon = at(a, 0, IFCCARTESIANPOINT_VECTOR.class);
	}
}
