/*
 * Adds a steel grade, read from position 8 of the attribute list, to the element component fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREINFORCINGELEMENT extends IFCELEMENTCOMPONENT {
	protected IFCLABEL SteelGrade;

	public IFCLABEL getSteelGrade() {
		return SteelGrade;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SteelGrade = at(a, 8, IFCLABEL.class);
	}
}
