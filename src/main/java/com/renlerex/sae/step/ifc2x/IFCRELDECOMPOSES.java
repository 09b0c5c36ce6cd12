/*
 * Decomposition relationship holding one relating object definition at position 4 and a vector of
 * related object definitions at 5, both with getters. Its subclasses shown add nothing.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELDECOMPOSES extends IFCRELATIONSHIP {
	protected IFCOBJECTDEFINITION RelatingObject;
	protected IFCOBJECTDEFINITION_VECTOR RelatedObjects;

	public IFCOBJECTDEFINITION getRelatingObject() {
		return RelatingObject;
	}

	public IFCOBJECTDEFINITION_VECTOR getRelatedObjects() {
		return RelatedObjects;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingObject = at(a, 4, IFCOBJECTDEFINITION.class);
		RelatedObjects = at(a, 5, IFCOBJECTDEFINITION_VECTOR.class);
	}
}
