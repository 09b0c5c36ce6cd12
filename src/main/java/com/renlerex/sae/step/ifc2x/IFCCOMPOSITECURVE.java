/*
 * Curve built from a list of segments at index 0 plus a LOGICAL self-intersection flag at index 1;
 * the segment list is exposed through getSegments.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.LOGICAL;
import java.util.List;

public class IFCCOMPOSITECURVE extends IFCBOUNDEDCURVE {
	protected IFCCOMPOSITECURVESEGMENT_VECTOR Segments;
	protected LOGICAL SelfIntersect;

	public IFCCOMPOSITECURVESEGMENT_VECTOR getSegments() {
		return Segments;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Segments = at(a, 0, IFCCOMPOSITECURVESEGMENT_VECTOR.class);
		SelfIntersect = at(a, 1, LOGICAL.class);
	}
}
