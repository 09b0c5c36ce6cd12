/*
 * Adds a mode label at position 1 and a parameter list at position 2, after the parent's map list
 * at position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTURECOORDINATEGENERATOR extends IFCTEXTURECOORDINATE {
	protected IFCLABEL Mode;
	protected List<IFCREAL> Parameter;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Mode = at(a, 1, IFCLABEL.class);
		Parameter = at(a, 2, List.class);
	}
}
