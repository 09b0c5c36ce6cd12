/*
 * Block solid with three positive lengths for X, Y and Z, read from indices 1 to 3 after the
 * superclass call. This class itself reads nothing at index 0.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCBLOCK extends IFCCSGPRIMITIVE3D {
	protected IFCPOSITIVELENGTHMEASURE XLength;
	protected IFCPOSITIVELENGTHMEASURE YLength;
	protected IFCPOSITIVELENGTHMEASURE ZLength;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		XLength = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		YLength = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
		ZLength = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
	}
}
