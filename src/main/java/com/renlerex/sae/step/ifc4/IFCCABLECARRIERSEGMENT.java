/*
 * Flow segment for cable carriers, adding a predefined segment type read from attribute position
 * 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCABLECARRIERSEGMENT extends IFCFLOWSEGMENT {
	protected IFCCABLECARRIERSEGMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCABLECARRIERSEGMENTTYPEENUM.class);
	}
}
