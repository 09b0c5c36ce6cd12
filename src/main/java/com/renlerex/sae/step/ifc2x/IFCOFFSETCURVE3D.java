/*
 * Curve built from a basis curve, a distance, a LOGICAL self-intersection flag and a reference
 * direction. setAllAttributes reads them in that order from indices 0 to 3 after the superclass
 * pass. Getters exist only for the basis curve and the direction.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.LOGICAL;
import java.util.List;

public class IFCOFFSETCURVE3D extends IFCCURVE {
	protected IFCCURVE BasisCurve;
	protected IFCLENGTHMEASURE Distance;
	protected LOGICAL SelfIntersect;
	protected IFCDIRECTION RefDirection;

	public IFCCURVE getBasisCurve() {
		return BasisCurve;
	}

	public IFCDIRECTION getRefDirection() {
		return RefDirection;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisCurve = at(a, 0, IFCCURVE.class);
		Distance = at(a, 1, IFCLENGTHMEASURE.class);
		SelfIntersect = at(a, 2, LOGICAL.class);
		RefDirection = at(a, 3, IFCDIRECTION.class);
	}
}
