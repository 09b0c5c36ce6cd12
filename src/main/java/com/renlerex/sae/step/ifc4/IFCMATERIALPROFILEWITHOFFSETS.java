/*
 * Adds a raw list of length offsets at position 6, after the six profile attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALPROFILEWITHOFFSETS extends IFCMATERIALPROFILE {
	protected List<IFCLENGTHMEASURE> OffsetValues;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OffsetValues = at(a, 6, List.class);
	}
}
