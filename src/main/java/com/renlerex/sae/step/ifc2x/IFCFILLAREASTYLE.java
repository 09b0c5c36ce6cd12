/*
 * Presentation style holding a vector of fill-style selects, read from attribute position 1. The
 * class has no accessor for the vector.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFILLAREASTYLE extends IFCPRESENTATIONSTYLE implements IFCPRESENTATIONSTYLESELECT {
	protected IFCFILLSTYLESELECT_VECTOR FillStyles;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FillStyles = at(a, 1, IFCFILLSTYLESELECT_VECTOR.class);
	}
}
