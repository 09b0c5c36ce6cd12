/*
 * Adds an end profile set and an end cardinal point at positions 3 and 4, after the three
 * inherited attributes at 0 to 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALPROFILESETUSAGETAPERING extends IFCMATERIALPROFILESETUSAGE {
	protected IFCMATERIALPROFILESET ForProfileEndSet;
	protected IFCCARDINALPOINTREFERENCE CardinalEndPoint;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ForProfileEndSet = at(a, 3, IFCMATERIALPROFILESET.class);
		CardinalEndPoint = at(a, 4, IFCCARDINALPOINTREFERENCE.class);
	}
}
