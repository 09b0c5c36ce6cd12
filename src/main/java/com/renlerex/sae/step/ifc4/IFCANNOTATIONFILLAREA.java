/*
 * Geometric item with an outer IFCCURVE at position 0 and an inner-boundary list at 1, whose
 * element type goes unchecked.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCANNOTATIONFILLAREA extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCCURVE OuterBoundary;
	protected List<IFCCURVE> InnerBoundaries;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OuterBoundary = at(a, 0, IFCCURVE.class);
		InnerBoundaries = at(a, 1, List.class);
	}
}
