/*
 * Controller type definition that shares the controller enum, with PredefinedType set via at with
 * index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONTROLLERTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCCONTROLLERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCONTROLLERTYPEENUM.class);
	}
}
