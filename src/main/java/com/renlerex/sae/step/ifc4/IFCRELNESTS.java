/*
 * Same layout as IFCRELAGGREGATES, with one relating object at position 4 and a list of related
 * objects at 5, but without getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELNESTS extends IFCRELDECOMPOSES {
	protected IFCOBJECTDEFINITION RelatingObject;
	protected List<IFCOBJECTDEFINITION> RelatedObjects;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingObject = at(a, 4, IFCOBJECTDEFINITION.class);
		RelatedObjects = at(a, 5, List.class);
	}
}
