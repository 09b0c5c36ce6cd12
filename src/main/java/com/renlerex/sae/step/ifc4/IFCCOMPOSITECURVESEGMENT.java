/*
 * One segment of a composite curve. setAllAttributes fills a transition code, a same-sense flag
 * and a parent curve from indexes 0, 1 and 2; getters exist only for the last two.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOMPOSITECURVESEGMENT extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCTRANSITIONCODE Transition;
	protected IFCBOOLEAN SameSense;
	protected IFCCURVE ParentCurve;
	/**
	 * Transient, and setAllAttributes does not assign it.
	 */
	protected transient List<IFCCOMPOSITECURVE> UsingCurves;

	public IFCBOOLEAN getSameSense() {
		return SameSense;
	}

	public IFCCURVE getParentCurve() {
		return ParentCurve;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Transition = at(a, 0, IFCTRANSITIONCODE.class);
		SameSense = at(a, 1, IFCBOOLEAN.class);
		ParentCurve = at(a, 2, IFCCURVE.class);
	}
}
