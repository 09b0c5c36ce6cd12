/*
 * IFCPROFILEDEF with an OuterCurve read from position 2 and exposed by a getter;
 * IFCARBITRARYPROFILEDEFWITHVOIDS extends it.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCARBITRARYCLOSEDPROFILEDEF extends IFCPROFILEDEF {
	protected IFCCURVE OuterCurve;

	public IFCCURVE getOuterCurve() {
		return OuterCurve;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OuterCurve = at(a, 2, IFCCURVE.class);
	}
}
