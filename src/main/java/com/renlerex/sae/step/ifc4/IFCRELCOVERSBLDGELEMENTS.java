/*
 * Links one relating element to a list of coverings, read from positions 4 and 5; the getters
 * return both exactly as stored, without copying.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCOVERSBLDGELEMENTS extends IFCRELCONNECTS {
	protected IFCELEMENT RelatingBuildingElement;
	protected List<IFCCOVERING> RelatedCoverings;

	public IFCELEMENT getRelatingBuildingElement() {
		return RelatingBuildingElement;
	}

	public List<IFCCOVERING> getRelatedCoverings() {
		return RelatedCoverings;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingBuildingElement = at(a, 4, IFCELEMENT.class);
		RelatedCoverings = at(a, 5, List.class);
	}
}
