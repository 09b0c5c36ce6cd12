/*
 * Same layout as IFCRELCONTAINEDINSPATIALSTRUCTURE, with products at 4 and a spatial element at 5,
 * but without getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELREFERENCEDINSPATIALSTRUCTURE extends IFCRELCONNECTS {
	protected List<IFCPRODUCT> RelatedElements;
	protected IFCSPATIALELEMENT RelatingStructure;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedElements = at(a, 4, List.class);
		RelatingStructure = at(a, 5, IFCSPATIALELEMENT.class);
	}
}
