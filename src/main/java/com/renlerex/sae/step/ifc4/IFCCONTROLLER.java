/*
 * Distribution control element for controllers, with PredefinedType set via at with index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONTROLLER extends IFCDISTRIBUTIONCONTROLELEMENT {
	protected IFCCONTROLLERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCONTROLLERTYPEENUM.class);
	}
}
