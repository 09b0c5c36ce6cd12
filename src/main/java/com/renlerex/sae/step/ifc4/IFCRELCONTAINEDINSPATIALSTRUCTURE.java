/*
 * Places a list of products in one spatial element: the products come from position 4 and the
 * structure from position 5, and both getters return the stored references.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCONTAINEDINSPATIALSTRUCTURE extends IFCRELCONNECTS {
	protected List<IFCPRODUCT> RelatedElements;
	protected IFCSPATIALELEMENT RelatingStructure;

	public List<IFCPRODUCT> getRelatedElements() {
		return RelatedElements;
	}

	public IFCSPATIALELEMENT getRelatingStructure() {
		return RelatingStructure;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedElements = at(a, 4, List.class);
		RelatingStructure = at(a, 5, IFCSPATIALELEMENT.class);
	}
}
