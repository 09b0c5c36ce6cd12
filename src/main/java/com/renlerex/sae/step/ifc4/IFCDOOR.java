/*
 * Building element that carries an overall height and width, a predefined type, an operation type
 * and a user-defined operation label. These are read from positions 8 to 12 after the inherited
 * attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDOOR extends IFCBUILDINGELEMENT {
	protected IFCPOSITIVELENGTHMEASURE OverallHeight;
	protected IFCPOSITIVELENGTHMEASURE OverallWidth;
	protected IFCDOORTYPEENUM PredefinedType;
	protected IFCDOORTYPEOPERATIONENUM OperationType;
	protected IFCLABEL UserDefinedOperationType;

	/**
	 * Height and width are the only door attributes with getters; the other three stay protected.
	 */
	public IFCPOSITIVELENGTHMEASURE getOverallHeight() {
		return OverallHeight;
	}

	public IFCPOSITIVELENGTHMEASURE getOverallWidth() {
		return OverallWidth;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OverallHeight = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		OverallWidth = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		PredefinedType = at(a, 10, IFCDOORTYPEENUM.class);
		OperationType = at(a, 11, IFCDOORTYPEOPERATIONENUM.class);
		UserDefinedOperationType = at(a, 12, IFCLABEL.class);
	}
}
