/*
 * Holds a polygon loop as a list of Cartesian points, read from index 0 of the attribute list
 * after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPOLYLOOP extends IFCLOOP {
	protected List<IFCCARTESIANPOINT> Polygon;

	public List<IFCCARTESIANPOINT> getPolygon() {
		return Polygon;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Polygon = at(a, 0, List.class);
	}
}
