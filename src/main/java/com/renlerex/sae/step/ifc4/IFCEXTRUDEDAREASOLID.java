/*
 * Holds an extruded solid's direction (position 2) and depth (position 3) on top of the parent's
 * swept-area fields, with getters that return both as read. IFCEXTRUDEDAREASOLIDTAPERED continues
 * the same list at position 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEXTRUDEDAREASOLID extends IFCSWEPTAREASOLID {
	protected IFCDIRECTION ExtrudedDirection;
	protected IFCPOSITIVELENGTHMEASURE Depth;

	public IFCDIRECTION getExtrudedDirection() {
		return ExtrudedDirection;
	}

	public IFCPOSITIVELENGTHMEASURE getDepth() {
		return Depth;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ExtrudedDirection = at(a, 2, IFCDIRECTION.class);
		Depth = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
	}
}
