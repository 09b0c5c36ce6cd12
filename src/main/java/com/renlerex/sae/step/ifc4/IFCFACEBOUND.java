/*
 * Holds one loop bounding a face (position 0) and its orientation flag (position 1), both returned
 * by getters; IFCFACEOUTERBOUND inherits them unchanged.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFACEBOUND extends IFCTOPOLOGICALREPRESENTATIONITEM {
	protected IFCLOOP Bound;
	protected IFCBOOLEAN Orientation;

	public IFCLOOP getBound() {
		return Bound;
	}

	public IFCBOOLEAN getOrientation() {
		return Orientation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Bound = at(a, 0, IFCLOOP.class);
		Orientation = at(a, 1, IFCBOOLEAN.class);
	}
}
