/*
 * Distribution control element that adds a predefined tripping unit type, read from index 8 after
 * the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROTECTIVEDEVICETRIPPINGUNIT extends IFCDISTRIBUTIONCONTROLELEMENT {
	protected IFCPROTECTIVEDEVICETRIPPINGUNITTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCPROTECTIVEDEVICETRIPPINGUNITTYPEENUM.class);
	}
}
