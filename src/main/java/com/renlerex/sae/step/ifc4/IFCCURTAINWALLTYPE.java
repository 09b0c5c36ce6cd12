/*
 * Curtain wall type definition with PredefinedType set via at with index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCURTAINWALLTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCCURTAINWALLTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCURTAINWALLTYPEENUM.class);
	}
}
