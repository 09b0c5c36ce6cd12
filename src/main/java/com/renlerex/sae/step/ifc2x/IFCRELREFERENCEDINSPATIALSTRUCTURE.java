/*
 * Spatial reference relationship with the same layout as containment: a product vector at position
 * 4 and a spatial structure element at 5, both with getters.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELREFERENCEDINSPATIALSTRUCTURE extends IFCRELCONNECTS {
	protected IFCPRODUCT_VECTOR RelatedElements;
	protected IFCSPATIALSTRUCTUREELEMENT RelatingStructure;

	public IFCPRODUCT_VECTOR getRelatedElements() {
		return RelatedElements;
	}

	public IFCSPATIALSTRUCTUREELEMENT getRelatingStructure() {
		return RelatingStructure;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedElements = at(a, 4, IFCPRODUCT_VECTOR.class);
		RelatingStructure = at(a, 5, IFCSPATIALSTRUCTUREELEMENT.class);
	}
}
