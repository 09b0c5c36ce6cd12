/*
 * Flow terminal for communications appliances. setAllAttributes runs the parent's version first,
 * so inherited fields are set before PredefinedType is set via at with index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOMMUNICATIONSAPPLIANCE extends IFCFLOWTERMINAL {
	protected IFCCOMMUNICATIONSAPPLIANCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCOMMUNICATIONSAPPLIANCETYPEENUM.class);
	}
}
