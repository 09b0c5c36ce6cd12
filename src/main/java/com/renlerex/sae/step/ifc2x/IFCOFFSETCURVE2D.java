/*
 * Curve defined by a basis curve, a distance and a LOGICAL self-intersection flag, read from
 * indices 0 to 2 after the superclass pass. Only the basis curve has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.LOGICAL;
import java.util.List;

public class IFCOFFSETCURVE2D extends IFCCURVE {
	protected IFCCURVE BasisCurve;
	protected IFCLENGTHMEASURE Distance;
	protected LOGICAL SelfIntersect;

	public IFCCURVE getBasisCurve() {
		return BasisCurve;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisCurve = at(a, 0, IFCCURVE.class);
		Distance = at(a, 1, IFCLENGTHMEASURE.class);
		SelfIntersect = at(a, 2, LOGICAL.class);
	}
}
