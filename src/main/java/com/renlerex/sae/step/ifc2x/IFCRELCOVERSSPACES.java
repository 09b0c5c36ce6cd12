/*
 * Space covering relationship that reads the related space at position 4 and the coverings vector
 * at 5; only the coverings have a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELCOVERSSPACES extends IFCRELCONNECTS {
	protected IFCSPACE RelatedSpace;
	protected IFCCOVERING_VECTOR RelatedCoverings;

	public IFCCOVERING_VECTOR getRelatedCoverings() {
		return RelatedCoverings;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedSpace = at(a, 4, IFCSPACE.class);
		RelatedCoverings = at(a, 5, IFCCOVERING_VECTOR.class);
	}
}
