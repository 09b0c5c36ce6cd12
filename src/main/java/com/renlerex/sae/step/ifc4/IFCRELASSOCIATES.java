/*
 * Base for associations: reads the list of related definitions at position 4, and the subclasses
 * extend it from position 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSOCIATES extends IFCRELATIONSHIP {
	protected List<IFCDEFINITIONSELECT> RelatedObjects;

	public List<IFCDEFINITIONSELECT> getRelatedObjects() {
		return RelatedObjects;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedObjects = at(a, 4, List.class);
	}
}
