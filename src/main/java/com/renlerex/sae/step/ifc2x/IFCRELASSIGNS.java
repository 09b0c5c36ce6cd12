/*
 * Assignment relationship base holding a vector of related objects at position 4 and an object
 * type enum at 5. Every subclass shown reads its relating item from 6.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSIGNS extends IFCRELATIONSHIP {
	protected IFCOBJECTDEFINITION_VECTOR RelatedObjects;
	protected IFCOBJECTTYPEENUM RelatedObjectsType;

	public IFCOBJECTDEFINITION_VECTOR getRelatedObjects() {
		return RelatedObjects;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedObjects = at(a, 4, IFCOBJECTDEFINITION_VECTOR.class);
		RelatedObjectsType = at(a, 5, IFCOBJECTTYPEENUM.class);
	}
}
