/*
 * Covering relationship for a building element: the relating element is read at position 4 and the
 * vector of coverings at 5, and getters return both.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELCOVERSBLDGELEMENTS extends IFCRELCONNECTS {
	protected IFCELEMENT RelatingBuildingElement;
	protected IFCCOVERING_VECTOR RelatedCoverings;

	public IFCELEMENT getRelatingBuildingElement() {
		return RelatingBuildingElement;
	}

	public IFCCOVERING_VECTOR getRelatedCoverings() {
		return RelatedCoverings;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingBuildingElement = at(a, 4, IFCELEMENT.class);
		RelatedCoverings = at(a, 5, IFCCOVERING_VECTOR.class);
	}
}
