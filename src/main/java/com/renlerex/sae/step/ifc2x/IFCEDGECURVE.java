/*
 * Edge that also reads a curve and a same-sense flag from positions 2 and 3, because IFCEDGE has
 * already taken positions 0 and 1; only the flag has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCEDGECURVE extends IFCEDGE implements IFCCURVEOREDGECURVE {
	protected IFCCURVE EdgeGeometry;
	protected BOOLEAN SameSense;

	public BOOLEAN getSameSense() {
		return SameSense;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EdgeGeometry = at(a, 2, IFCCURVE.class);
		SameSense = at(a, 3, BOOLEAN.class);
	}
}
