/*
 * Flow segment that adds a predefined type, read from position 8 once the super call has run.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDUCTSEGMENT extends IFCFLOWSEGMENT {
	protected IFCDUCTSEGMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCDUCTSEGMENTTYPEENUM.class);
	}
}
