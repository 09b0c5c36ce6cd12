/*
 * CSG primitive with an X length, a Y length and a height read from indexes 1 to 3 of the
 * attribute list after the superclass call. No getters are provided.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRECTANGULARPYRAMID extends IFCCSGPRIMITIVE3D {
	protected IFCPOSITIVELENGTHMEASURE XLength;
	protected IFCPOSITIVELENGTHMEASURE YLength;
	protected IFCPOSITIVELENGTHMEASURE Height;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		XLength = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		YLength = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
		Height = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
	}
}
