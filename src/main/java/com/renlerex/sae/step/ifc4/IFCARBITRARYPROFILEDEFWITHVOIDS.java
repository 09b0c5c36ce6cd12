/*
 * Adds an InnerCurves list from position 3; the parent call reads OuterCurve at position 2 first.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCARBITRARYPROFILEDEFWITHVOIDS extends IFCARBITRARYCLOSEDPROFILEDEF {
	protected List<IFCCURVE> InnerCurves;

	public List<IFCCURVE> getInnerCurves() {
		return InnerCurves;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		InnerCurves = at(a, 3, List.class);
	}
}
