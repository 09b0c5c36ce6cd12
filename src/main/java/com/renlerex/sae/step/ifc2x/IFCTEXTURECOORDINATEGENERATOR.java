/*
 * Texture coordinate source defined by a mode label at position 0 and a raw vector of parameters
 * at position 1.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTEXTURECOORDINATEGENERATOR extends IFCTEXTURECOORDINATE {
	protected IFCLABEL Mode;
	protected IFCSIMPLEVALUE_VECTOR Parameter;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Mode = at(a, 0, IFCLABEL.class);
		Parameter = at(a, 1, IFCSIMPLEVALUE_VECTOR.class);
	}
}
