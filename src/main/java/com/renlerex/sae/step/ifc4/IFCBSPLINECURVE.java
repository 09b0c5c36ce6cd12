/*
 * B-spline curve holding a degree, control points, a curve form, and closed and self-intersect
 * flags from attribute positions 0 to 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBSPLINECURVE extends IFCBOUNDEDCURVE {
	protected IFCINTEGER Degree;
	protected List<IFCCARTESIANPOINT> ControlPointsList;
	protected IFCBSPLINECURVEFORM CurveForm;
	protected IFCLOGICAL ClosedCurve;
	protected IFCLOGICAL SelfIntersect;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Degree = at(a, 0, IFCINTEGER.class);
		// The value comes back as a raw List, so the IFCCARTESIANPOINT element type is not checked
		// at this assignment.
		ControlPointsList = at(a, 1, List.class);
		CurveForm = at(a, 2, IFCBSPLINECURVEFORM.class);
		ClosedCurve = at(a, 3, IFCLOGICAL.class);
		SelfIntersect = at(a, 4, IFCLOGICAL.class);
	}
}
