/*
 * Curve lying on a surface: position 0 holds the 3D curve, position 1 a list of parameter curves
 * and position 2 which representation is preferred, all read after the inherited step.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACECURVE extends IFCCURVE implements IFCCURVEONSURFACE {
	protected IFCCURVE Curve3D;
	protected List<IFCPCURVE> AssociatedGeometry;
	protected IFCPREFERREDSURFACECURVEREPRESENTATION MasterRepresentation;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Curve3D = at(a, 0, IFCCURVE.class);
		AssociatedGeometry = at(a, 1, List.class);
		MasterRepresentation = at(a, 2, IFCPREFERREDSURFACECURVEREPRESENTATION.class);
	}
}
