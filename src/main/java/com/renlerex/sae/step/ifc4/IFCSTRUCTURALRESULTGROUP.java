/*
 * Result group reading the analysis theory, the load group it belongs to and a linearity flag from
 * positions 5 to 7 after the group step.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALRESULTGROUP extends IFCGROUP {
	protected IFCANALYSISTHEORYTYPEENUM TheoryType;
	protected IFCSTRUCTURALLOADGROUP ResultForLoadGroup;
	protected IFCBOOLEAN IsLinear;
	/**
	 * Transient and not set by setAllAttributes.
	 */
	protected transient List<IFCSTRUCTURALANALYSISMODEL> ResultGroupFor;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TheoryType = at(a, 5, IFCANALYSISTHEORYTYPEENUM.class);
		ResultForLoadGroup = at(a, 6, IFCSTRUCTURALLOADGROUP.class);
		IsLinear = at(a, 7, IFCBOOLEAN.class);
	}
}
