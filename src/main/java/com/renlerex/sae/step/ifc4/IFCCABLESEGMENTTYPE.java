/*
 * Flow segment type for cables, adding a predefined segment type read from attribute position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCABLESEGMENTTYPE extends IFCFLOWSEGMENTTYPE {
	protected IFCCABLESEGMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCABLESEGMENTTYPEENUM.class);
	}
}
