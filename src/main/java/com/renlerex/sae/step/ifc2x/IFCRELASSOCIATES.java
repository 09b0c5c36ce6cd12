/*
 * Association base that reads a vector of related root objects from position 4. The subclasses
 * shown read their relating item from 5 onward.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSOCIATES extends IFCRELATIONSHIP {
	protected IFCROOT_VECTOR RelatedObjects;

	public IFCROOT_VECTOR getRelatedObjects() {
		return RelatedObjects;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedObjects = at(a, 4, IFCROOT_VECTOR.class);
	}
}
