/*
 * Flow segment for cables, adding a predefined segment type read from attribute position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCABLESEGMENT extends IFCFLOWSEGMENT {
	protected IFCCABLESEGMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCABLESEGMENTTYPEENUM.class);
	}
}
