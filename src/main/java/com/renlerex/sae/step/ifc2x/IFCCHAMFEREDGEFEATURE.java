/*
 * Edge feature adding a width at index 9 and a height at index 10. Both are positive lengths read
 * after the superclass call and exposed through getters.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCHAMFEREDGEFEATURE extends IFCEDGEFEATURE {
	protected IFCPOSITIVELENGTHMEASURE Width;
	protected IFCPOSITIVELENGTHMEASURE Height;

	public IFCPOSITIVELENGTHMEASURE getWidth() {
		return Width;
	}

	public IFCPOSITIVELENGTHMEASURE getHeight() {
		return Height;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Width = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		Height = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
	}
}
