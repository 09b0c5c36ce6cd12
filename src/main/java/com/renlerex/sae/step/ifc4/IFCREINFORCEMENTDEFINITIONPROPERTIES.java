/*
 * Adds a definition label and a list of section reinforcement properties, read from positions 4
 * and 5 of the attribute list after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREINFORCEMENTDEFINITIONPROPERTIES extends IFCPREDEFINEDPROPERTYSET {
	protected IFCLABEL DefinitionType;
	protected List<IFCSECTIONREINFORCEMENTPROPERTIES> ReinforcementSectionDefinitions;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DefinitionType = at(a, 4, IFCLABEL.class);
		ReinforcementSectionDefinitions = at(a, 5, List.class);
	}
}
