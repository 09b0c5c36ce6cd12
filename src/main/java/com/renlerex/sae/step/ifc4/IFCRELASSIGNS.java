/*
 * Base for assignments: holds the related objects list at position 4 and an object type enum at 5,
 * which subclasses build on from position 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSIGNS extends IFCRELATIONSHIP {
	protected List<IFCOBJECTDEFINITION> RelatedObjects;
	protected IFCOBJECTTYPEENUM RelatedObjectsType;

	public List<IFCOBJECTDEFINITION> getRelatedObjects() {
		return RelatedObjects;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedObjects = at(a, 4, List.class);
		RelatedObjectsType = at(a, 5, IFCOBJECTTYPEENUM.class);
	}
}
