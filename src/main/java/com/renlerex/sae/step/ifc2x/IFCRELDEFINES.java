/*
 * Definition relationship base that reads a vector of related objects at position 4; the
 * subclasses shown read their defining item from 5.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELDEFINES extends IFCRELATIONSHIP {
	protected IFCOBJECT_VECTOR RelatedObjects;

	public IFCOBJECT_VECTOR getRelatedObjects() {
		return RelatedObjects;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedObjects = at(a, 4, IFCOBJECT_VECTOR.class);
	}
}
