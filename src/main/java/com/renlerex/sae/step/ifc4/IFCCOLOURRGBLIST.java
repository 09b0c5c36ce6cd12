/*
 * Presentation item holding a list of colour value lists read from attribute position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOLOURRGBLIST extends IFCPRESENTATIONITEM {
	protected List<List<IFCNORMALISEDRATIOMEASURE>> ColourList;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ColourList = at(a, 0, List.class);
	}
}
