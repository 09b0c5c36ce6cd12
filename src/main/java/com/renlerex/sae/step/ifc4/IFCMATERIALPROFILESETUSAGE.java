/*
 * Applies a profile set to an element with a cardinal point and a reference extent, read from
 * positions 0 to 2; the tapering subclass continues at 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALPROFILESETUSAGE extends IFCMATERIALUSAGEDEFINITION {
	protected IFCMATERIALPROFILESET ForProfileSet;
	protected IFCCARDINALPOINTREFERENCE CardinalPoint;
	protected IFCPOSITIVELENGTHMEASURE ReferenceExtent;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ForProfileSet = at(a, 0, IFCMATERIALPROFILESET.class);
		CardinalPoint = at(a, 1, IFCCARDINALPOINTREFERENCE.class);
		ReferenceExtent = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
	}
}
