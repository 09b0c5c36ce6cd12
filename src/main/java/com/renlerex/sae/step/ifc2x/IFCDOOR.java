/*
 * Building element with an overall height and width, both positive length measures, which
 * setAllAttributes reads from attribute positions 8 and 9 after the superclass has read the list;
 * the getters return the values as stored.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDOOR extends IFCBUILDINGELEMENT {
	protected IFCPOSITIVELENGTHMEASURE OverallHeight;
	protected IFCPOSITIVELENGTHMEASURE OverallWidth;

	public IFCPOSITIVELENGTHMEASURE getOverallHeight() {
		return OverallHeight;
	}

	public IFCPOSITIVELENGTHMEASURE getOverallWidth() {
		return OverallWidth;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OverallHeight = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		OverallWidth = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
	}
}
