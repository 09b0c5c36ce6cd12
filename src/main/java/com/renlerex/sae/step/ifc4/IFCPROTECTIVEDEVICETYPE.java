/*
 * Flow controller type that adds a predefined device type enumeration read from index 9 of the
 * attribute list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROTECTIVEDEVICETYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCPROTECTIVEDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPROTECTIVEDEVICETYPEENUM.class);
	}
}
