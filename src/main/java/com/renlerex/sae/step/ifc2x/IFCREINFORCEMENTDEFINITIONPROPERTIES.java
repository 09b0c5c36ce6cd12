/*
 * Property set definition extended with a definition type label at position 4 and a vector of
 * section reinforcement entries at 5, both read after the parent's setAllAttributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCREINFORCEMENTDEFINITIONPROPERTIES extends IFCPROPERTYSETDEFINITION {
	protected IFCLABEL DefinitionType;
	protected IFCSECTIONREINFORCEMENTPROPERTIES_VECTOR ReinforcementSectionDefinitions;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DefinitionType = at(a, 4, IFCLABEL.class);
		ReinforcementSectionDefinitions = at(a, 5, IFCSECTIONREINFORCEMENTPROPERTIES_VECTOR.class);
	}
}
