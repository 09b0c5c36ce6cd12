/*
 * Reads four positive lengths and a direction constant from positions 2 to 6 once the superclass
 * call has run. Only Thickness and Direction have getters; the rib height, width and spacing stay
 * internal.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRIBPLATEPROFILEPROPERTIES extends IFCPROFILEPROPERTIES {
	protected IFCPOSITIVELENGTHMEASURE Thickness;
	protected IFCPOSITIVELENGTHMEASURE RibHeight;
	protected IFCPOSITIVELENGTHMEASURE RibWidth;
	protected IFCPOSITIVELENGTHMEASURE RibSpacing;
	protected IFCRIBPLATEDIRECTIONENUM Direction;

	public IFCPOSITIVELENGTHMEASURE getThickness() {
		return Thickness;
	}

	public IFCRIBPLATEDIRECTIONENUM getDirection() {
		return Direction;
	}

	@Override
	public void setAllAttributes(List a) {
		// Runs first so inherited fields are populated. The indices below must follow the entity's
		// attribute order, and inserting a field shifts every later index.
		super.setAllAttributes(a);
		Thickness = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
		RibHeight = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		RibWidth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		RibSpacing = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		Direction = at(a, 6, IFCRIBPLATEDIRECTIONENUM.class);
	}
}
