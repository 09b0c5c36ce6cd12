/*
 * B-spline surface holding U and V degrees, a grid of control points, a surface form, and
 * U-closed, V-closed and self-intersect flags from attribute positions 0 to 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBSPLINESURFACE extends IFCBOUNDEDSURFACE {
	protected IFCINTEGER UDegree;
	protected IFCINTEGER VDegree;
	protected List<List<IFCCARTESIANPOINT>> ControlPointsList;
	protected IFCBSPLINESURFACEFORM SurfaceForm;
	protected IFCLOGICAL UClosed;
	protected IFCLOGICAL VClosed;
	protected IFCLOGICAL SelfIntersect;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UDegree = at(a, 0, IFCINTEGER.class);
		VDegree = at(a, 1, IFCINTEGER.class);
		// The list of point lists arrives as one raw List value, so the nested element types are
		// not checked here.
		ControlPointsList = at(a, 2, List.class);
		SurfaceForm = at(a, 3, IFCBSPLINESURFACEFORM.class);
		UClosed = at(a, 4, IFCLOGICAL.class);
		VClosed = at(a, 5, IFCLOGICAL.class);
		SelfIntersect = at(a, 6, IFCLOGICAL.class);
	}
}
