/*
 * Port that adds a flow direction, a predefined type and a system type, read from positions 7 to 9
 * after the super call. Only the flow direction has a public getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDISTRIBUTIONPORT extends IFCPORT {
	protected IFCFLOWDIRECTIONENUM FlowDirection;
	protected IFCDISTRIBUTIONPORTTYPEENUM PredefinedType;
	protected IFCDISTRIBUTIONSYSTEMENUM SystemType;

	public IFCFLOWDIRECTIONENUM getFlowDirection() {
		return FlowDirection;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FlowDirection = at(a, 7, IFCFLOWDIRECTIONENUM.class);
		PredefinedType = at(a, 8, IFCDISTRIBUTIONPORTTYPEENUM.class);
		SystemType = at(a, 9, IFCDISTRIBUTIONSYSTEMENUM.class);
	}
}
