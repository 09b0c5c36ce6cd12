/*
 * Holds one visible and one invisible segment length from positions 0 and 1; only the invisible
 * one is typed as a positive length.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCURVESTYLEFONTPATTERN extends SuperRoot {
	protected IFCLENGTHMEASURE VisibleSegmentLength;
	protected IFCPOSITIVELENGTHMEASURE InvisibleSegmentLength;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		VisibleSegmentLength = at(a, 0, IFCLENGTHMEASURE.class);
		InvisibleSegmentLength = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
	}
}
