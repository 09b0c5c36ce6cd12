/*
 * Adds one roof-shape enum, read from position 8 after the building-element superclass has filled
 * the earlier positions.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCROOF extends IFCBUILDINGELEMENT {
	protected IFCROOFTYPEENUM ShapeType;

	public IFCROOFTYPEENUM getShapeType() {
		return ShapeType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ShapeType = at(a, 8, IFCROOFTYPEENUM.class);
	}
}
