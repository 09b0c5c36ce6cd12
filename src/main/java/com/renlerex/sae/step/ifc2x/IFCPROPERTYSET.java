/*
 * A property set that reads its list of properties from position 4 after the inherited parsing.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROPERTYSET extends IFCPROPERTYSETDEFINITION {
	protected IFCPROPERTY_VECTOR HasProperties;

	public IFCPROPERTY_VECTOR getHasProperties() {
		return HasProperties;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Positions below 4 are not read in this override.
		HasProperties = at(a, 4, IFCPROPERTY_VECTOR.class);
	}
}
