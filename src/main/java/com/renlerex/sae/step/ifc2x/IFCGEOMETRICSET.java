/*
 * Geometric item holding a vector of set-select elements read from position 0.
 * IFCGEOMETRICCURVESET inherits this reading unchanged.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCGEOMETRICSET extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCGEOMETRICSETSELECT_VECTOR Elements;

	public IFCGEOMETRICSETSELECT_VECTOR getElements() {
		return Elements;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Elements = at(a, 0, IFCGEOMETRICSETSELECT_VECTOR.class);
	}
}
