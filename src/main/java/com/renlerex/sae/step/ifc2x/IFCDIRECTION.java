/*
 * Geometric representation item whose direction ratios setAllAttributes reads as a real vector
 * from position 0 of the attribute list, after the superclass has read it.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDIRECTION extends IFCGEOMETRICREPRESENTATIONITEM implements IFCORIENTATIONSELECT, IFCVECTORORDIRECTION {
	protected REAL_VECTOR DirectionRatios;

	public REAL_VECTOR getDirectionRatios() {
		return DirectionRatios;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DirectionRatios = at(a, 0, REAL_VECTOR.class);
	}
}
