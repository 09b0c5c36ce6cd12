/*
 * Curve connection that adds an axis direction from position 8, after the connection step reads
 * position 7.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALCURVECONNECTION extends IFCSTRUCTURALCONNECTION {
	protected IFCDIRECTION Axis;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Axis = at(a, 8, IFCDIRECTION.class);
	}
}
