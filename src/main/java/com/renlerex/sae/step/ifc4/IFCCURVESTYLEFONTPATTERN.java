/*
 * One pattern entry of a curve font, holding a visible segment length from index 0 and a positive
 * invisible segment length from index 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCURVESTYLEFONTPATTERN extends IFCPRESENTATIONITEM {
	protected IFCLENGTHMEASURE VisibleSegmentLength;
	protected IFCPOSITIVELENGTHMEASURE InvisibleSegmentLength;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		VisibleSegmentLength = at(a, 0, IFCLENGTHMEASURE.class);
		InvisibleSegmentLength = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
	}
}
