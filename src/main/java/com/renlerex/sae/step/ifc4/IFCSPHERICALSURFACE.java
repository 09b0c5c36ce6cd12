/*
 * Elementary surface with a Radius at index 1, set the same way as in IFCSPHERE.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSPHERICALSURFACE extends IFCELEMENTARYSURFACE {
	protected IFCPOSITIVELENGTHMEASURE Radius;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Radius = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
	}
}
