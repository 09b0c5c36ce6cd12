/*
 * SuperRoot entity holding two Vector subclasses, the axes and the offset distances, read from
 * positions 0 and 1 and exposed through getters.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCVIRTUALGRIDINTERSECTION extends SuperRoot {
	protected IFCGRIDAXIS_VECTOR IntersectingAxes;
	protected IFCLENGTHMEASURE_VECTOR OffsetDistances;

	/**
	 * Returns the field itself, not a copy, so edits to it show here.
	 */
	public IFCGRIDAXIS_VECTOR getIntersectingAxes() {
		return IntersectingAxes;
	}

	public IFCLENGTHMEASURE_VECTOR getOffsetDistances() {
		return OffsetDistances;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		IntersectingAxes = at(a, 0, IFCGRIDAXIS_VECTOR.class);
		OffsetDistances = at(a, 1, IFCLENGTHMEASURE_VECTOR.class);
	}
}
