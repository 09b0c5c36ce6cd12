/*
 * Property grouping nested properties: a usage name at index 2 and a property list at index 3,
 * both read after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOMPLEXPROPERTY extends IFCPROPERTY {
	protected IFCIDENTIFIER UsageName;
	protected IFCPROPERTY_VECTOR HasProperties;

	public IFCPROPERTY_VECTOR getHasProperties() {
		return HasProperties;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UsageName = at(a, 2, IFCIDENTIFIER.class);
		HasProperties = at(a, 3, IFCPROPERTY_VECTOR.class);
	}
}
