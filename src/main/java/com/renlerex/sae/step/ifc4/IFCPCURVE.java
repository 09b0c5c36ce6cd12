/*
 * Curve on a surface, built from a basis surface at index 0 and a reference curve at index 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPCURVE extends IFCCURVE implements IFCCURVEONSURFACE {
	protected IFCSURFACE BasisSurface;
	protected IFCCURVE ReferenceCurve;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisSurface = at(a, 0, IFCSURFACE.class);
		ReferenceCurve = at(a, 1, IFCCURVE.class);
	}
}
