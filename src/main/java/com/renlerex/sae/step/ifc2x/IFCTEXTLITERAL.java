/*
 * Geometric item holding literal text, placement and text path from positions 0 to 2; only the
 * path has a getter, and the subclass continues from position 3.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTEXTLITERAL extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCPRESENTABLETEXT Literal;
	protected IFCAXIS2PLACEMENT Placement;
	protected IFCTEXTPATH Path;

	public IFCTEXTPATH getPath() {
		return Path;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Literal = at(a, 0, IFCPRESENTABLETEXT.class);
		Placement = at(a, 1, IFCAXIS2PLACEMENT.class);
		Path = at(a, 2, IFCTEXTPATH.class);
	}
}
