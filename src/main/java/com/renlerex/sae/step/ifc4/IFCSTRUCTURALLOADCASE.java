/*
 * Load group subtype that reads a list of self-weight ratio coefficients from position 10, after
 * the group's positions 5 to 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADCASE extends IFCSTRUCTURALLOADGROUP {
	protected List<IFCRATIOMEASURE> SelfWeightCoefficients;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SelfWeightCoefficients = at(a, 10, List.class);
	}
}
