/*
 * Port that also reads a flow direction from attribute position 7, after the superclass has read
 * its own attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDISTRIBUTIONPORT extends IFCPORT {
	protected IFCFLOWDIRECTIONENUM FlowDirection;

	public IFCFLOWDIRECTIONENUM getFlowDirection() {
		return FlowDirection;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FlowDirection = at(a, 7, IFCFLOWDIRECTIONENUM.class);
	}
}
