/*
 * Flow controller that adds a predefined device type enumeration read from index 8 of the
 * attribute list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROTECTIVEDEVICE extends IFCFLOWCONTROLLER {
	protected IFCPROTECTIVEDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCPROTECTIVEDEVICETYPEENUM.class);
	}
}
