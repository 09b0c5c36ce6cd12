/*
 * Reads the same IFCACTUATORTYPEENUM as IFCACTUATOR, but from position 9 instead of 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCACTUATORTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCACTUATORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCACTUATORTYPEENUM.class);
	}
}
