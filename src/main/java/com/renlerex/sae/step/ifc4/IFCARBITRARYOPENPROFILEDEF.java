/*
 * IFCPROFILEDEF with a bounded curve taken from position 2, the same position
 * IFCARBITRARYCLOSEDPROFILEDEF uses for OuterCurve.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCARBITRARYOPENPROFILEDEF extends IFCPROFILEDEF {
	protected IFCBOUNDEDCURVE Curve;

	public IFCBOUNDEDCURVE getCurve() {
		return Curve;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Curve = at(a, 2, IFCBOUNDEDCURVE.class);
	}
}
