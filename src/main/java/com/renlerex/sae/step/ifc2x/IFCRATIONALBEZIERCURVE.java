/*
 * Bezier curve subtype that adds a list of weights, read from position 5 after the superclass
 * call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRATIONALBEZIERCURVE extends IFCBEZIERCURVE {
	protected REAL_VECTOR WeightsData;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WeightsData = at(a, 5, REAL_VECTOR.class);
	}
}
