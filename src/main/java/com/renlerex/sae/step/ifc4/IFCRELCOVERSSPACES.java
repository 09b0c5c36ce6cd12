/*
 * Links one space to a list of coverings, read from positions 4 and 5, with no getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCOVERSSPACES extends IFCRELCONNECTS {
	protected IFCSPACE RelatingSpace;
	protected List<IFCCOVERING> RelatedCoverings;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingSpace = at(a, 4, IFCSPACE.class);
		RelatedCoverings = at(a, 5, List.class);
	}
}
