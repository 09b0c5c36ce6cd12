/*
 * Segment type that adds a predefined type at position 9, read after the inherited type
 * attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDUCTSEGMENTTYPE extends IFCFLOWSEGMENTTYPE {
	protected IFCDUCTSEGMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCDUCTSEGMENTTYPEENUM.class);
	}
}
