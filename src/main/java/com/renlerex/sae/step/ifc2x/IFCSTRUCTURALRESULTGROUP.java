/*
 * Group holding analysis results: the theory type, the load group the results belong to and a
 * linearity flag, read from positions 5 to 7. The back-link to the analysis models is transient.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCSTRUCTURALRESULTGROUP extends IFCGROUP {
	protected IFCANALYSISTHEORYTYPEENUM TheoryType;
	protected IFCSTRUCTURALLOADGROUP ResultForLoadGroup;
	protected BOOLEAN IsLinear;
	protected transient IFCSTRUCTURALANALYSISMODEL_VECTOR ResultGroupFor;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TheoryType = at(a, 5, IFCANALYSISTHEORYTYPEENUM.class);
		ResultForLoadGroup = at(a, 6, IFCSTRUCTURALLOADGROUP.class);
		IsLinear = at(a, 7, BOOLEAN.class);
	}
}
