/*
 * Constraint that adds benchmark values, a logical aggregator, an objective qualifier and a
 * user-defined qualifier. These are read from indices 7 to 10 after the inherited attributes, the
 * same starting index IFCMETRIC uses.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCOBJECTIVE extends IFCCONSTRAINT {
	protected List<IFCCONSTRAINT> BenchmarkValues;
	protected IFCLOGICALOPERATORENUM LogicalAggregator;
	protected IFCOBJECTIVEENUM ObjectiveQualifier;
	protected IFCLABEL UserDefinedQualifier;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BenchmarkValues = at(a, 7, List.class);
		LogicalAggregator = at(a, 8, IFCLOGICALOPERATORENUM.class);
		ObjectiveQualifier = at(a, 9, IFCOBJECTIVEENUM.class);
		UserDefinedQualifier = at(a, 10, IFCLABEL.class);
	}
}
