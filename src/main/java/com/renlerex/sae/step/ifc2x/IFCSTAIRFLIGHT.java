/*
 * Building element holding riser and tread counts and their sizes, read from positions 8 to 11
 * after the parent's.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.INTEGER;
import java.util.List;

public class IFCSTAIRFLIGHT extends IFCBUILDINGELEMENT {
	protected INTEGER NumberOfRiser;
	protected INTEGER NumberOfTreads;
	protected IFCPOSITIVELENGTHMEASURE RiserHeight;
	protected IFCPOSITIVELENGTHMEASURE TreadLength;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Positions 8 and 9 are integer counts and 10 and 11 are positive lengths, so this order
		// fixes which field gets which value.
		NumberOfRiser = at(a, 8, INTEGER.class);
		NumberOfTreads = at(a, 9, INTEGER.class);
		RiserHeight = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		TreadLength = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
	}
}
