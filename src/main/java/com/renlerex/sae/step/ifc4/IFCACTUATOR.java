/*
 * IFCDISTRIBUTIONCONTROLELEMENT plus a PredefinedType enum read from position 8, with no accessor
 * here.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCACTUATOR extends IFCDISTRIBUTIONCONTROLELEMENT {
	protected IFCACTUATORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCACTUATORTYPEENUM.class);
	}
}
