/*
 * Box-shaped solid primitive with three positive edge lengths along X, Y and Z. They are read from
 * attribute positions 1 to 3 after the superclass call, and each getter returns its field as
 * stored.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBLOCK extends IFCCSGPRIMITIVE3D {
	protected IFCPOSITIVELENGTHMEASURE XLength;
	protected IFCPOSITIVELENGTHMEASURE YLength;
	protected IFCPOSITIVELENGTHMEASURE ZLength;

	public IFCPOSITIVELENGTHMEASURE getXLength() {
		return XLength;
	}

	public IFCPOSITIVELENGTHMEASURE getYLength() {
		return YLength;
	}

	public IFCPOSITIVELENGTHMEASURE getZLength() {
		return ZLength;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		XLength = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		YLength = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
		ZLength = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
	}
}
