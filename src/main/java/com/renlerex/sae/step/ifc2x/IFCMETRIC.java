/*
 * Constraint subtype whose setAllAttributes, after the superclass pass, reads a benchmark enum, a
 * label and a metric value from indices 7, 8 and 9.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCMETRIC extends IFCCONSTRAINT {
	protected IFCBENCHMARKENUM Benchmark;
	protected IFCLABEL ValueSource;
	protected IFCMETRICVALUESELECT DataValue;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Benchmark = at(a, 7, IFCBENCHMARKENUM.class);
		ValueSource = at(a, 8, IFCLABEL.class);
		DataValue = at(a, 9, IFCMETRICVALUESELECT.class);
	}
}
