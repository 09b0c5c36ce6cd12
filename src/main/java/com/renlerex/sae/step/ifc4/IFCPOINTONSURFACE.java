/*
 * Point given by a basis surface at index 0 and two parameter values, U at index 1 and V at index
 * 2. This mirrors IFCPOINTONCURVE with one extra parameter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPOINTONSURFACE extends IFCPOINT {
	protected IFCSURFACE BasisSurface;
	protected IFCPARAMETERVALUE PointParameterU;
	protected IFCPARAMETERVALUE PointParameterV;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisSurface = at(a, 0, IFCSURFACE.class);
		PointParameterU = at(a, 1, IFCPARAMETERVALUE.class);
		PointParameterV = at(a, 2, IFCPARAMETERVALUE.class);
	}
}
