/*
 * Holds one IFCCURVE and one IFCCURVE_VECTOR, assigned with indices 0 and 1 after the superclass
 * fields; both have getters only.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCANNOTATIONFILLAREA extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCCURVE OuterBoundary;
	protected IFCCURVE_VECTOR InnerBoundaries;

	public IFCCURVE getOuterBoundary() {
		return OuterBoundary;
	}

	public IFCCURVE_VECTOR getInnerBoundaries() {
		return InnerBoundaries;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OuterBoundary = at(a, 0, IFCCURVE.class);
		InnerBoundaries = at(a, 1, IFCCURVE_VECTOR.class);
	}
}
