/*
 * Cone primitive holding a height and a bottom radius, both positive length measures.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRIGHTCIRCULARCONE extends IFCCSGPRIMITIVE3D {
	protected IFCPOSITIVELENGTHMEASURE Height;
	protected IFCPOSITIVELENGTHMEASURE BottomRadius;

	@Override
	public void setAllAttributes(List a) {
		// This class starts at index 1, with Height before BottomRadius.
		super.setAllAttributes(a);
		Height = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		BottomRadius = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
	}
}
