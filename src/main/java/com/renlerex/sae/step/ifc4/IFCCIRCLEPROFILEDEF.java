/*
 * Parameterized profile defined by a positive radius at attribute position 3; the hollow subclass
 * continues at position 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCIRCLEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE Radius;

	public IFCPOSITIVELENGTHMEASURE getRadius() {
		return Radius;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Radius = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
	}
}
