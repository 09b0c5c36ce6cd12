/*
 * Presentation style whose symbol style is read from attribute position 1 after the parent call on
 * the same list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSYMBOLSTYLE extends IFCPRESENTATIONSTYLE implements IFCPRESENTATIONSTYLESELECT {
	protected IFCSYMBOLSTYLESELECT StyleOfSymbol;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		StyleOfSymbol = at(a, 1, IFCSYMBOLSTYLESELECT.class);
	}
}
