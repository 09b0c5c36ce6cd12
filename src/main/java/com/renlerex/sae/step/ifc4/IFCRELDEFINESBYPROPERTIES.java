/*
 * Links a list of object definitions at position 4 to one property set definition select at 5;
 * both are exposed by getters that return the stored references without copying.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELDEFINESBYPROPERTIES extends IFCRELDEFINES {
	protected List<IFCOBJECTDEFINITION> RelatedObjects;
	protected IFCPROPERTYSETDEFINITIONSELECT RelatingPropertyDefinition;

	public List<IFCOBJECTDEFINITION> getRelatedObjects() {
		return RelatedObjects;
	}

	public IFCPROPERTYSETDEFINITIONSELECT getRelatingPropertyDefinition() {
		return RelatingPropertyDefinition;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedObjects = at(a, 4, List.class);
		RelatingPropertyDefinition = at(a, 5, IFCPROPERTYSETDEFINITIONSELECT.class);
	}
}
