/*
 * Through super.setAllAttributes, OuterCurve is assigned with index 2 first, then InnerCurves with
 * index 3; both have getters only.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCARBITRARYPROFILEDEFWITHVOIDS extends IFCARBITRARYCLOSEDPROFILEDEF {
	protected IFCCURVE_VECTOR InnerCurves;

	public IFCCURVE_VECTOR getInnerCurves() {
		return InnerCurves;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		InnerCurves = at(a, 3, IFCCURVE_VECTOR.class);
	}
}
