/*
 * B-spline curve that adds knot multiplicities, knot values and a knot type from positions 5 to 7,
 * right after the five inherited curve attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBSPLINECURVEWITHKNOTS extends IFCBSPLINECURVE {
	protected List<IFCINTEGER> KnotMultiplicities;
	protected List<IFCPARAMETERVALUE> Knots;
	protected IFCKNOTTYPE KnotSpec;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		KnotMultiplicities = at(a, 5, List.class);
		Knots = at(a, 6, List.class);
		KnotSpec = at(a, 7, IFCKNOTTYPE.class);
	}
}
