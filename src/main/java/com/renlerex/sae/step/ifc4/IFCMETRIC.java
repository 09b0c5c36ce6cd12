/*
 * Constraint that adds benchmark, value source, data value and reference path from indices 7 to
 * 10. DataValue accepts any IFCMETRICVALUESELECT, such as IFCMEASUREWITHUNIT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMETRIC extends IFCCONSTRAINT {
	protected IFCBENCHMARKENUM Benchmark;
	protected IFCLABEL ValueSource;
	protected IFCMETRICVALUESELECT DataValue;
	protected IFCREFERENCE ReferencePath;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Benchmark = at(a, 7, IFCBENCHMARKENUM.class);
		ValueSource = at(a, 8, IFCLABEL.class);
		DataValue = at(a, 9, IFCMETRICVALUESELECT.class);
		ReferencePath = at(a, 10, IFCREFERENCE.class);
	}
}
