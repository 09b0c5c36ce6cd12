/*
 * Building element that reads a shape type enum from position 8; the value is read-only once
 * loaded.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRAMP extends IFCBUILDINGELEMENT {
	protected IFCRAMPTYPEENUM ShapeType;

	public IFCRAMPTYPEENUM getShapeType() {
		return ShapeType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ShapeType = at(a, 8, IFCRAMPTYPEENUM.class);
	}
}
