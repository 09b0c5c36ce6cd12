/*
 * A line given by a point at position 0 and a direction vector at position 1, each returned by a
 * getter that yields null before setAllAttributes runs.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLINE extends IFCCURVE {
	protected IFCCARTESIANPOINT Pnt;
	protected IFCVECTOR Dir;

	public IFCCARTESIANPOINT getPnt() {
		return Pnt;
	}

	public IFCVECTOR getDir() {
		return Dir;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Pnt = at(a, 0, IFCCARTESIANPOINT.class);
		Dir = at(a, 1, IFCVECTOR.class);
	}
}
