/*
 * Building element type that adds the member predefined type at index 9 rather than the 8 used by
 * IFCMEMBER.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMEMBERTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCMEMBERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCMEMBERTYPEENUM.class);
	}
}
