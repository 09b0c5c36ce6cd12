/*
 * Non-uniform 3D operator adding Scale2 and Scale3 at indices 5 and 6. Indices 0 to 3 come from
 * the base operator and index 4 is Axis3.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;
import java.util.List;

public class IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM extends IFCCARTESIANTRANSFORMATIONOPERATOR3D {
	protected REAL Scale2;
	protected REAL Scale3;

	public REAL getScale2() {
		return Scale2;
	}

	public REAL getScale3() {
		return Scale3;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Scale2 = at(a, 5, REAL.class);
		Scale3 = at(a, 6, REAL.class);
	}
}
