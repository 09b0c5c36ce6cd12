/*
 * Links one relating object to a list of related objects, read from positions 4 and 5; the getters
 * return the stored references as they are.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELAGGREGATES extends IFCRELDECOMPOSES {
	protected IFCOBJECTDEFINITION RelatingObject;
	protected List<IFCOBJECTDEFINITION> RelatedObjects;

	public IFCOBJECTDEFINITION getRelatingObject() {
		return RelatingObject;
	}

	public List<IFCOBJECTDEFINITION> getRelatedObjects() {
		return RelatedObjects;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingObject = at(a, 4, IFCOBJECTDEFINITION.class);
		RelatedObjects = at(a, 5, List.class);
	}
}
