/*
 * Segment of a composite curve, holding a transition code, a same-sense flag and a parent curve
 * read from indices 0 to 2.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCCOMPOSITECURVESEGMENT extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCTRANSITIONCODE Transition;
	protected BOOLEAN SameSense;
	protected IFCCURVE ParentCurve;
	/**
	 * Transient and outside the attribute list, so setAllAttributes does not fill it.
	 */
	protected transient IFCCOMPOSITECURVE_VECTOR UsingCurves;

	public BOOLEAN getSameSense() {
		return SameSense;
	}

	public IFCCURVE getParentCurve() {
		return ParentCurve;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Transition = at(a, 0, IFCTRANSITIONCODE.class);
		SameSense = at(a, 1, BOOLEAN.class);
		ParentCurve = at(a, 2, IFCCURVE.class);
	}
}
