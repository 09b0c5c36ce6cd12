/*
 * Half-space solid that adds a 3D position at index 2 and a bounded boundary curve at index 3.
 * Both getters return the fields as stored, and this class reads nothing below index 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPOLYGONALBOUNDEDHALFSPACE extends IFCHALFSPACESOLID {
	protected IFCAXIS2PLACEMENT3D Position;
	protected IFCBOUNDEDCURVE PolygonalBoundary;

	public IFCAXIS2PLACEMENT3D getPosition() {
		return Position;
	}

	public IFCBOUNDEDCURVE getPolygonalBoundary() {
		return PolygonalBoundary;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Position = at(a, 2, IFCAXIS2PLACEMENT3D.class);
		PolygonalBoundary = at(a, 3, IFCBOUNDEDCURVE.class);
	}
}
