/*
 * 2D transformation operator adding a second scale factor at attribute position 4, returned by
 * getScale2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM extends IFCCARTESIANTRANSFORMATIONOPERATOR2D {
	protected IFCREAL Scale2;

	public IFCREAL getScale2() {
		return Scale2;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Scale2 = at(a, 4, IFCREAL.class);
	}
}
