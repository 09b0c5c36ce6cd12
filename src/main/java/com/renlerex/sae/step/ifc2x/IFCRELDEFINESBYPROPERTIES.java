/*
 * Property definition relationship that reads the relating property set definition from position
 * 5, after the related objects the parent reads at 4.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELDEFINESBYPROPERTIES extends IFCRELDEFINES {
	protected IFCPROPERTYSETDEFINITION RelatingPropertyDefinition;

	public IFCPROPERTYSETDEFINITION getRelatingPropertyDefinition() {
		return RelatingPropertyDefinition;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingPropertyDefinition = at(a, 5, IFCPROPERTYSETDEFINITION.class);
	}
}
