/*
 * Adds a major radius at position 1 and a minor radius at position 2; this class does not read
 * position 0 itself, and the superclass reads the list first.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTOROIDALSURFACE extends IFCELEMENTARYSURFACE {
	protected IFCPOSITIVELENGTHMEASURE MajorRadius;
	protected IFCPOSITIVELENGTHMEASURE MinorRadius;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MajorRadius = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		MinorRadius = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
	}
}
