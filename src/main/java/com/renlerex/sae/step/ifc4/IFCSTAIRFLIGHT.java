/*
 * Building element for a stair flight, holding riser and tread counts, a riser height, a tread
 * length and a PredefinedType.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTAIRFLIGHT extends IFCBUILDINGELEMENT {
	protected IFCINTEGER NumberOfRisers;
	protected IFCINTEGER NumberOfTreads;
	protected IFCPOSITIVELENGTHMEASURE RiserHeight;
	protected IFCPOSITIVELENGTHMEASURE TreadLength;
	protected IFCSTAIRFLIGHTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		// Unlike the other building elements shown, index 8 here is NumberOfRisers, and
		// PredefinedType moves to 12 after the four counts and dimensions.
		super.setAllAttributes(a);
		NumberOfRisers = at(a, 8, IFCINTEGER.class);
		NumberOfTreads = at(a, 9, IFCINTEGER.class);
		RiserHeight = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		TreadLength = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
		PredefinedType = at(a, 12, IFCSTAIRFLIGHTTYPEENUM.class);
	}
}
