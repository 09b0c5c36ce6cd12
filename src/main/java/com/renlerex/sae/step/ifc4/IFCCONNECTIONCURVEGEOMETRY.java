/*
 * Connection geometry described by two curves, one on the relating element and one on the related
 * element, set from indexes 0 and 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONNECTIONCURVEGEOMETRY extends IFCCONNECTIONGEOMETRY {
	protected IFCCURVEOREDGECURVE CurveOnRelatingElement;
	protected IFCCURVEOREDGECURVE CurveOnRelatedElement;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CurveOnRelatingElement = at(a, 0, IFCCURVEOREDGECURVE.class);
		CurveOnRelatedElement = at(a, 1, IFCCURVEOREDGECURVE.class);
	}
}
