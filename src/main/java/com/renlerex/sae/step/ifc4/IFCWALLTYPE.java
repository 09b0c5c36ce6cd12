/*
 * Adds PredefinedType, an IFCWALLTYPEENUM read from position 9 once
 * IFCBUILDINGELEMENTTYPE.setAllAttributes has run.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWALLTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCWALLTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCWALLTYPEENUM.class);
	}
}
