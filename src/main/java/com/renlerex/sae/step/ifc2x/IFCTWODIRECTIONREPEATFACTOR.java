/*
 * Repeat factor adding a second direction vector, read from attribute position 1.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTWODIRECTIONREPEATFACTOR extends IFCONEDIRECTIONREPEATFACTOR {
	protected IFCVECTOR SecondRepeatFactor;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SecondRepeatFactor = at(a, 1, IFCVECTOR.class);
	}
}
