/*
 * Property definition override that adds a vector of overriding properties read from position 6.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELOVERRIDESPROPERTIES extends IFCRELDEFINESBYPROPERTIES {
	protected IFCPROPERTY_VECTOR OverridingProperties;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OverridingProperties = at(a, 6, IFCPROPERTY_VECTOR.class);
	}
}
