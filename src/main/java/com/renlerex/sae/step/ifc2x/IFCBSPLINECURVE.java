/*
 * Spline curve that reads its degree, control points, curve form and two LOGICAL flags from
 * indices 0 to 4, in that order. The fields are protected and have no accessors here, so
 * IFCBEZIERCURVE inherits both the fields and this parsing.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.ifc.ifc.LOGICAL;
import java.util.List;

public class IFCBSPLINECURVE extends IFCBOUNDEDCURVE {
	protected INTEGER Degree;
	protected IFCCARTESIANPOINT_VECTOR ControlPointsList;
	protected IFCBSPLINECURVEFORM CurveForm;
	protected LOGICAL ClosedCurve;
	protected LOGICAL SelfIntersect;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Degree = at(a, 0, INTEGER.class);
		ControlPointsList = at(a, 1, IFCCARTESIANPOINT_VECTOR.class);
		CurveForm = at(a, 2, IFCBSPLINECURVEFORM.class);
		ClosedCurve = at(a, 3, LOGICAL.class);
		SelfIntersect = at(a, 4, LOGICAL.class);
	}
}
