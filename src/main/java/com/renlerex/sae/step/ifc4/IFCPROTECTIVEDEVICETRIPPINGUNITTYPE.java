/*
 * Distribution control element type that adds a predefined tripping unit type read from index 9,
 * one past the occurrence class's index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROTECTIVEDEVICETRIPPINGUNITTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCPROTECTIVEDEVICETRIPPINGUNITTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPROTECTIVEDEVICETRIPPINGUNITTYPEENUM.class);
	}
}
