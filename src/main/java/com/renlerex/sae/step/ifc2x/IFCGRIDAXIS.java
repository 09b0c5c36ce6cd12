/*
 * Grid axis with a tag, a curve and a same-sense flag, read from positions 0, 1 and 2.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCGRIDAXIS extends SuperRoot {
	protected IFCLABEL AxisTag;
	protected IFCCURVE AxisCurve;
	protected IFCBOOLEAN SameSense;
	/**
	 * The three transient back links are not assigned in this class; they hold whatever other code
	 * stores, or null by default. Default serialization skips them.
	 */
	protected transient IFCGRID_VECTOR PartOfW;
	protected transient IFCGRID_VECTOR PartOfV;
	protected transient IFCGRID_VECTOR PartOfU;
	/**
	 * Unlike the part-of links, this link has no getter.
	 */
	protected transient IFCVIRTUALGRIDINTERSECTION_VECTOR HasIntersections;

	public IFCLABEL getAxisTag() {
		return AxisTag;
	}

	public IFCCURVE getAxisCurve() {
		return AxisCurve;
	}

	public IFCBOOLEAN getSameSense() {
		return SameSense;
	}

	public IFCGRID_VECTOR getPartOfW() {
		return PartOfW;
	}

	public IFCGRID_VECTOR getPartOfV() {
		return PartOfV;
	}

	public IFCGRID_VECTOR getPartOfU() {
		return PartOfU;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AxisTag = at(a, 0, IFCLABEL.class);
		AxisCurve = at(a, 1, IFCCURVE.class);
		// Uses IFCBOOLEAN, whereas IFCFACEBOUND and IFCHALFSPACESOLID use the base BOOLEAN type.
		SameSense = at(a, 2, IFCBOOLEAN.class);
	}
}
