/*
 * Adds a parameter length, read at position 3 after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREPARAMETRISEDCOMPOSITECURVESEGMENT extends IFCCOMPOSITECURVESEGMENT {
	protected IFCPARAMETERVALUE ParamLength;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ParamLength = at(a, 3, IFCPARAMETERVALUE.class);
	}
}
