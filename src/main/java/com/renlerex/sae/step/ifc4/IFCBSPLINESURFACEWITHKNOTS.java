/*
 * B-spline surface that adds U and V knot multiplicities, U and V knot values and a knot type,
 * read from positions 7 to 11 after the seven inherited surface attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBSPLINESURFACEWITHKNOTS extends IFCBSPLINESURFACE {
	protected List<IFCINTEGER> UMultiplicities;
	protected List<IFCINTEGER> VMultiplicities;
	protected List<IFCPARAMETERVALUE> UKnots;
	protected List<IFCPARAMETERVALUE> VKnots;
	protected IFCKNOTTYPE KnotSpec;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UMultiplicities = at(a, 7, List.class);
		VMultiplicities = at(a, 8, List.class);
		UKnots = at(a, 9, List.class);
		VKnots = at(a, 10, List.class);
		KnotSpec = at(a, 11, IFCKNOTTYPE.class);
	}
}
