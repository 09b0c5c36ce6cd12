/*
 * Property set whose property list is read from index 4. Its getter returns the list unchanged,
 * which is null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYSET extends IFCPROPERTYSETDEFINITION {
	protected List<IFCPROPERTY> HasProperties;

	public List<IFCPROPERTY> getHasProperties() {
		return HasProperties;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		HasProperties = at(a, 4, List.class);
	}
}
