/*
 * Flow segment type for cable carriers, adding a predefined segment type read from attribute
 * position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCABLECARRIERSEGMENTTYPE extends IFCFLOWSEGMENTTYPE {
	protected IFCCABLECARRIERSEGMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCABLECARRIERSEGMENTTYPEENUM.class);
	}
}
