/*
 * Edge that adds its curve geometry and a same-sense flag at positions 2 and 3, after IFCEDGE
 * reads the two vertices.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEDGECURVE extends IFCEDGE implements IFCCURVEOREDGECURVE {
	protected IFCCURVE EdgeGeometry;
	protected IFCBOOLEAN SameSense;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EdgeGeometry = at(a, 2, IFCCURVE.class);
		SameSense = at(a, 3, IFCBOOLEAN.class);
	}
}
