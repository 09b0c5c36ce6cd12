/*
 * Swept area solid driven by a directrix curve on a reference surface; the parent reads profile
 * and placement from positions 0 and 1, then the directrix, start and end parameters and surface
 * come from 2 to 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACECURVESWEPTAREASOLID extends IFCSWEPTAREASOLID {
	protected IFCCURVE Directrix;
	protected IFCPARAMETERVALUE StartParam;
	protected IFCPARAMETERVALUE EndParam;
	protected IFCSURFACE ReferenceSurface;

	public IFCCURVE getDirectrix() {
		return Directrix;
	}

	public IFCSURFACE getReferenceSurface() {
		return ReferenceSurface;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Directrix = at(a, 2, IFCCURVE.class);
		StartParam = at(a, 3, IFCPARAMETERVALUE.class);
		EndParam = at(a, 4, IFCPARAMETERVALUE.class);
		ReferenceSurface = at(a, 5, IFCSURFACE.class);
	}
}
