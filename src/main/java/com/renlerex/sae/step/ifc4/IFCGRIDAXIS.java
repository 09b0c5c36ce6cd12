/*
 * Holds one grid axis: its tag, curve and SameSense flag come from positions 0 to 2, and getters
 * return them as read. The three PartOf lists are transient and not filled by setAllAttributes.
 * While a list is null, its getter returns the immutable empty list from Collections, so callers
 * need no null check.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.Collections;
import java.util.List;

public class IFCGRIDAXIS extends SuperRoot {
	protected IFCLABEL AxisTag;
	protected IFCCURVE AxisCurve;
	protected IFCBOOLEAN SameSense;
	protected transient List<IFCGRID> PartOfW;
	protected transient List<IFCGRID> PartOfV;
	protected transient List<IFCGRID> PartOfU;
	/**
	 * Also transient and not set here, but unlike the PartOf lists it has no getter.
	 */
	protected transient List<IFCVIRTUALGRIDINTERSECTION> HasIntersections;

	public IFCLABEL getAxisTag() {
		return AxisTag;
	}

	public IFCCURVE getAxisCurve() {
		return AxisCurve;
	}

	public IFCBOOLEAN getSameSense() {
		return SameSense;
	}

	public List<IFCGRID> getPartOfW() {
		// Once PartOfW is assigned, the caller gets that same list object, not a copy.
		return PartOfW != null ? PartOfW : Collections.<IFCGRID>emptyList();
	}

	public List<IFCGRID> getPartOfV() {
		return PartOfV != null ? PartOfV : Collections.<IFCGRID>emptyList();
	}

	public List<IFCGRID> getPartOfU() {
		return PartOfU != null ? PartOfU : Collections.<IFCGRID>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AxisTag = at(a, 0, IFCLABEL.class);
		AxisCurve = at(a, 1, IFCCURVE.class);
		SameSense = at(a, 2, IFCBOOLEAN.class);
	}
}
