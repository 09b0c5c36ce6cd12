/*
 * Type product that adds an operation type, a construction type and two boolean flags at positions
 * 8 to 11. Only the operation type has a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDOORSTYLE extends IFCTYPEPRODUCT {
	protected IFCDOORSTYLEOPERATIONENUM OperationType;
	protected IFCDOORSTYLECONSTRUCTIONENUM ConstructionType;
	protected IFCBOOLEAN ParameterTakesPrecedence;
	protected IFCBOOLEAN Sizeable;

	public IFCDOORSTYLEOPERATIONENUM getOperationType() {
		return OperationType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Position 8 comes right after the attributes that the super call fills first.
		OperationType = at(a, 8, IFCDOORSTYLEOPERATIONENUM.class);
		ConstructionType = at(a, 9, IFCDOORSTYLECONSTRUCTIONENUM.class);
		ParameterTakesPrecedence = at(a, 10, IFCBOOLEAN.class);
		Sizeable = at(a, 11, IFCBOOLEAN.class);
	}
}
