/*
 * Holds the intersecting grid axes and the offset distances as lists read from positions 0 and 1,
 * after the SuperRoot call has seen the same list.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCVIRTUALGRIDINTERSECTION extends SuperRoot implements IFCGRIDPLACEMENTDIRECTIONSELECT {
	protected List<IFCGRIDAXIS> IntersectingAxes;
	protected List<IFCLENGTHMEASURE> OffsetDistances;

	public List<IFCGRIDAXIS> getIntersectingAxes() {
		// Returns the stored list itself, which is null until setAllAttributes has run, unlike the
		// empty-list fallback in IFCTYPEOBJECT.
		return IntersectingAxes;
	}

	public List<IFCLENGTHMEASURE> getOffsetDistances() {
		return OffsetDistances;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		IntersectingAxes = at(a, 0, List.class);
		OffsetDistances = at(a, 1, List.class);
	}
}
