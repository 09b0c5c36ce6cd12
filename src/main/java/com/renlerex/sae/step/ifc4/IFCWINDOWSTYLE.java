/*
 * Extends IFCTYPEPRODUCT with four attributes from positions 8 to 11: two enumerations and two
 * IFCBOOLEAN flags. Only OperationType has a getter. The other three stay in protected fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWINDOWSTYLE extends IFCTYPEPRODUCT {
	protected IFCWINDOWSTYLECONSTRUCTIONENUM ConstructionType;
	protected IFCWINDOWSTYLEOPERATIONENUM OperationType;
	protected IFCBOOLEAN ParameterTakesPrecedence;
	protected IFCBOOLEAN Sizeable;

	public IFCWINDOWSTYLEOPERATIONENUM getOperationType() {
		return OperationType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ConstructionType = at(a, 8, IFCWINDOWSTYLECONSTRUCTIONENUM.class);
		OperationType = at(a, 9, IFCWINDOWSTYLEOPERATIONENUM.class);
		ParameterTakesPrecedence = at(a, 10, IFCBOOLEAN.class);
		Sizeable = at(a, 11, IFCBOOLEAN.class);
	}
}
