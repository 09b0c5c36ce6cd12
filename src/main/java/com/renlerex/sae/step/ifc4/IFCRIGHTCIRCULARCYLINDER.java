/*
 * Cylinder primitive holding a height and a radius.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRIGHTCIRCULARCYLINDER extends IFCCSGPRIMITIVE3D {
	protected IFCPOSITIVELENGTHMEASURE Height;
	protected IFCPOSITIVELENGTHMEASURE Radius;

	@Override
	public void setAllAttributes(List a) {
		// Same layout as the cone: Height at index 1, Radius at 2, after the super call.
		super.setAllAttributes(a);
		Height = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		Radius = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
	}
}
