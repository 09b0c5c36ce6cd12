/*
 * B-spline surface with knots that adds weights as a list of lists of reals, read from index 12.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRATIONALBSPLINESURFACEWITHKNOTS extends IFCBSPLINESURFACEWITHKNOTS {
	protected List<List<IFCREAL>> WeightsData;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WeightsData = at(a, 12, List.class);
	}
}
