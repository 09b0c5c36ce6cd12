/*
 * Point given by a basis curve at index 0 and a parameter value at index 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPOINTONCURVE extends IFCPOINT {
	protected IFCCURVE BasisCurve;
	protected IFCPARAMETERVALUE PointParameter;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisCurve = at(a, 0, IFCCURVE.class);
		PointParameter = at(a, 1, IFCPARAMETERVALUE.class);
	}
}
