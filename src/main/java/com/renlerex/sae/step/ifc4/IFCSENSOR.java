/*
 * Control element with a sensor PredefinedType set from index 8 after the super call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSENSOR extends IFCDISTRIBUTIONCONTROLELEMENT {
	protected IFCSENSORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSENSORTYPEENUM.class);
	}
}
