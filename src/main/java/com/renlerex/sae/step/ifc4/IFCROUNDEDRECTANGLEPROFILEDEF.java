/*
 * Rectangle profile with an added rounding radius, set from index 5 after the super call and
 * exposed through a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCROUNDEDRECTANGLEPROFILEDEF extends IFCRECTANGLEPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE RoundingRadius;

	public IFCPOSITIVELENGTHMEASURE getRoundingRadius() {
		return RoundingRadius;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RoundingRadius = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
	}
}
