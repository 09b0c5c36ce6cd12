/*
 * Reads three lengths, a reinforcing-bar role, a nested IFCSECTIONPROPERTIES and a vector of bar
 * properties from positions 0 to 5, directly above SuperRoot. This class keeps only the references
 * it receives and defines no getters.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCSECTIONREINFORCEMENTPROPERTIES extends SuperRoot {
	protected IFCLENGTHMEASURE LongitudinalStartPosition;
	protected IFCLENGTHMEASURE LongitudinalEndPosition;
	protected IFCLENGTHMEASURE TransversePosition;
	protected IFCREINFORCINGBARROLEENUM ReinforcementRole;
	protected IFCSECTIONPROPERTIES SectionDefinition;
	protected IFCREINFORCEMENTBARPROPERTIES_VECTOR CrossSectionReinforcementDefinitions;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LongitudinalStartPosition = at(a, 0, IFCLENGTHMEASURE.class);
		LongitudinalEndPosition = at(a, 1, IFCLENGTHMEASURE.class);
		TransversePosition = at(a, 2, IFCLENGTHMEASURE.class);
		ReinforcementRole = at(a, 3, IFCREINFORCINGBARROLEENUM.class);
		SectionDefinition = at(a, 4, IFCSECTIONPROPERTIES.class);
		// Held in a raw Vector, so the compiler does not check the element types.
		CrossSectionReinforcementDefinitions = at(a, 5, IFCREINFORCEMENTBARPROPERTIES_VECTOR.class);
	}
}
