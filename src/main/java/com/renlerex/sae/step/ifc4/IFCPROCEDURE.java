/*
 * Process subtype that adds a predefined type enumeration read from index 7, just after the
 * process fields at 5 and 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROCEDURE extends IFCPROCESS {
	protected IFCPROCEDURETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 7, IFCPROCEDURETYPEENUM.class);
	}
}
