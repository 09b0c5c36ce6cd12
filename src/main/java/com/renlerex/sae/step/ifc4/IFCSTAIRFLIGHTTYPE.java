/*
 * Stair flight type with its PredefinedType at index 9, not 12 as on IFCSTAIRFLIGHT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTAIRFLIGHTTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCSTAIRFLIGHTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSTAIRFLIGHTTYPEENUM.class);
	}
}
