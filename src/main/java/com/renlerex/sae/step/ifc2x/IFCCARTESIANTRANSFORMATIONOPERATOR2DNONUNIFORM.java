/*
 * Non-uniform 2D operator adding a second REAL scale at index 4, read after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;
import java.util.List;

public class IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM extends IFCCARTESIANTRANSFORMATIONOPERATOR2D {
	protected REAL Scale2;

	public REAL getScale2() {
		return Scale2;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Scale2 = at(a, 4, REAL.class);
	}
}
