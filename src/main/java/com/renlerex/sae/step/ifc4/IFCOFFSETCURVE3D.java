/*
 * Reads indices 0 to 2 the same way as IFCOFFSETCURVE2D and adds a reference direction at index 3.
 * The two classes share no code, so an index change must be made in both.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCOFFSETCURVE3D extends IFCCURVE {
	protected IFCCURVE BasisCurve;
	protected IFCLENGTHMEASURE Distance;
	protected IFCLOGICAL SelfIntersect;
	protected IFCDIRECTION RefDirection;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisCurve = at(a, 0, IFCCURVE.class);
		Distance = at(a, 1, IFCLENGTHMEASURE.class);
		SelfIntersect = at(a, 2, IFCLOGICAL.class);
		RefDirection = at(a, 3, IFCDIRECTION.class);
	}
}
