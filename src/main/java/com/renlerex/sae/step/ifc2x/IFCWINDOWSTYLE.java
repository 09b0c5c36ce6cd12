/*
 * IFCTYPEPRODUCT extended with two enums and two BOOLEAN flags read from positions 8 to 11; only
 * OperationType has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCWINDOWSTYLE extends IFCTYPEPRODUCT {
	protected IFCWINDOWSTYLECONSTRUCTIONENUM ConstructionType;
	protected IFCWINDOWSTYLEOPERATIONENUM OperationType;
	protected BOOLEAN ParameterTakesPrecedence;
	protected BOOLEAN Sizeable;

	public IFCWINDOWSTYLEOPERATIONENUM getOperationType() {
		return OperationType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Position 8 follows the superclass call on the same list; the two flags come last, at 10
		// and 11.
		ConstructionType = at(a, 8, IFCWINDOWSTYLECONSTRUCTIONENUM.class);
		OperationType = at(a, 9, IFCWINDOWSTYLEOPERATIONENUM.class);
		ParameterTakesPrecedence = at(a, 10, BOOLEAN.class);
		Sizeable = at(a, 11, BOOLEAN.class);
	}
}
