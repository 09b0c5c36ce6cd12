/*
 * Building element type that adds a predefined type, an operation type, a precedence flag and a
 * user-defined operation label. These are read from positions 9 to 12 after the inherited
 * attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDOORTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCDOORTYPEENUM PredefinedType;
	protected IFCDOORTYPEOPERATIONENUM OperationType;
	protected IFCBOOLEAN ParameterTakesPrecedence;
	protected IFCLABEL UserDefinedOperationType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCDOORTYPEENUM.class);
		OperationType = at(a, 10, IFCDOORTYPEOPERATIONENUM.class);
		ParameterTakesPrecedence = at(a, 11, IFCBOOLEAN.class);
		UserDefinedOperationType = at(a, 12, IFCLABEL.class);
	}
}
