/*
 * B-spline curve with knots that adds a list of real weights read from index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRATIONALBSPLINECURVEWITHKNOTS extends IFCBSPLINECURVEWITHKNOTS {
	protected List<IFCREAL> WeightsData;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WeightsData = at(a, 8, List.class);
	}
}
