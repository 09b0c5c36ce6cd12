/*
 * Building element with a stair shape value taken from list position 8 once the parent has read
 * its attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTAIR extends IFCBUILDINGELEMENT {
	protected IFCSTAIRTYPEENUM ShapeType;

	public IFCSTAIRTYPEENUM getShapeType() {
		return ShapeType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ShapeType = at(a, 8, IFCSTAIRTYPEENUM.class);
	}
}
