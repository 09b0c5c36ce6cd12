/*
 * Reads the height and radius from positions 1 and 2 after the superclass call. Position 0 belongs
 * to the superclass, and both fields have getters.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRIGHTCIRCULARCYLINDER extends IFCCSGPRIMITIVE3D {
	protected IFCPOSITIVELENGTHMEASURE Height;
	protected IFCPOSITIVELENGTHMEASURE Radius;

	public IFCPOSITIVELENGTHMEASURE getHeight() {
		return Height;
	}

	public IFCPOSITIVELENGTHMEASURE getRadius() {
		return Radius;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Height = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		Radius = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
	}
}
