/*
 * Adds a radius read from position 9, after the edge-feature superclass call has handled the
 * earlier positions.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCROUNDEDEDGEFEATURE extends IFCEDGEFEATURE {
	protected IFCPOSITIVELENGTHMEASURE Radius;

	public IFCPOSITIVELENGTHMEASURE getRadius() {
		return Radius;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Radius = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
	}
}
