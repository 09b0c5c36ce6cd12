/*
 * Text item whose literal, placement and path are read from positions 0 to 2 after the superclass
 * call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTLITERAL extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCPRESENTABLETEXT Literal;
	protected IFCAXIS2PLACEMENT Placement;
	protected IFCTEXTPATH Path;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// IFCTEXTLITERALWITHEXTENT continues reading at position 3, so these three positions must
		// stay in step with it.
		Literal = at(a, 0, IFCPRESENTABLETEXT.class);
		Placement = at(a, 1, IFCAXIS2PLACEMENT.class);
		Path = at(a, 2, IFCTEXTPATH.class);
	}
}
