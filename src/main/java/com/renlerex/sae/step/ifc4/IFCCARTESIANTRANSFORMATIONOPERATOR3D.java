/*
 * Transformation operator adding a third axis direction at attribute position 4, after the two
 * axes, the origin and the scale.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCARTESIANTRANSFORMATIONOPERATOR3D extends IFCCARTESIANTRANSFORMATIONOPERATOR {
	protected IFCDIRECTION Axis3;

	public IFCDIRECTION getAxis3() {
		return Axis3;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Axis3 = at(a, 4, IFCDIRECTION.class);
	}
}
