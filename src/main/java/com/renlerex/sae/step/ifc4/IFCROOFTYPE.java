/*
 * Type object with a roof PredefinedType, set from index 9, one later than the index IFCROOF uses.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCROOFTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCROOFTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCROOFTYPEENUM.class);
	}
}
