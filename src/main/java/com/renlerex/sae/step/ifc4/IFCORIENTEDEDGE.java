/*
 * Edge that wraps another IFCEDGE at index 2 with a boolean orientation at index 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCORIENTEDEDGE extends IFCEDGE {
	protected IFCEDGE EdgeElement;
	protected IFCBOOLEAN Orientation;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EdgeElement = at(a, 2, IFCEDGE.class);
		Orientation = at(a, 3, IFCBOOLEAN.class);
	}
}
