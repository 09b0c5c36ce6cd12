/*
 * 3D transformation operator adding second and third scale factors at positions 5 and 6, after the
 * four inherited attributes and Axis3 at position 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM extends IFCCARTESIANTRANSFORMATIONOPERATOR3D {
	protected IFCREAL Scale2;
	protected IFCREAL Scale3;

	public IFCREAL getScale2() {
		return Scale2;
	}

	public IFCREAL getScale3() {
		return Scale3;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Scale2 = at(a, 5, IFCREAL.class);
		Scale3 = at(a, 6, IFCREAL.class);
	}
}
