/*
 * Reinforcement record for a section, holding longitudinal start and end positions, a transverse
 * position, a bar role, the section it belongs to and a list of bar property entries. All six
 * fields use indices 0 to 5, set after the super call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSECTIONREINFORCEMENTPROPERTIES extends IFCPREDEFINEDPROPERTIES {
	protected IFCLENGTHMEASURE LongitudinalStartPosition;
	protected IFCLENGTHMEASURE LongitudinalEndPosition;
	protected IFCLENGTHMEASURE TransversePosition;
	protected IFCREINFORCINGBARROLEENUM ReinforcementRole;
	protected IFCSECTIONPROPERTIES SectionDefinition;
	protected List<IFCREINFORCEMENTBARPROPERTIES> CrossSectionReinforcementDefinitions;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LongitudinalStartPosition = at(a, 0, IFCLENGTHMEASURE.class);
		LongitudinalEndPosition = at(a, 1, IFCLENGTHMEASURE.class);
		TransversePosition = at(a, 2, IFCLENGTHMEASURE.class);
		ReinforcementRole = at(a, 3, IFCREINFORCINGBARROLEENUM.class);
		// Links to an IFCSECTIONPROPERTIES object, so reinforcement data and section data stay in
		// separate records.
		SectionDefinition = at(a, 4, IFCSECTIONPROPERTIES.class);
		CrossSectionReinforcementDefinitions = at(a, 5, List.class);
	}
}
