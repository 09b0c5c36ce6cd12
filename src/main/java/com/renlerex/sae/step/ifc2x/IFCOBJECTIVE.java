/*
 * Constraint subtype that reads, after the superclass pass, benchmark and result metrics from
 * indices 7 and 8, a qualifier enum from index 9 and a user-defined label from index 10.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCOBJECTIVE extends IFCCONSTRAINT {
	protected IFCMETRIC BenchmarkValues;
	protected IFCMETRIC ResultValues;
	protected IFCOBJECTIVEENUM ObjectiveQualifier;
	protected IFCLABEL UserDefinedQualifier;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BenchmarkValues = at(a, 7, IFCMETRIC.class);
		ResultValues = at(a, 8, IFCMETRIC.class);
		ObjectiveQualifier = at(a, 9, IFCOBJECTIVEENUM.class);
		UserDefinedQualifier = at(a, 10, IFCLABEL.class);
	}
}
