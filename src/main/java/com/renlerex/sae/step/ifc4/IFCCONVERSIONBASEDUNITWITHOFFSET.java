/*
 * Conversion-based unit with an extra offset value taken from index 4, after the name and the
 * factor.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONVERSIONBASEDUNITWITHOFFSET extends IFCCONVERSIONBASEDUNIT {
	protected IFCREAL ConversionOffset;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ConversionOffset = at(a, 4, IFCREAL.class);
	}
}
