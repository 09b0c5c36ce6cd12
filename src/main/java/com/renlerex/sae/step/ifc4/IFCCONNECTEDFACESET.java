/*
 * Topological item holding a list of faces from index 0; getCfsFaces returns that same list, not a
 * copy.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONNECTEDFACESET extends IFCTOPOLOGICALREPRESENTATIONITEM {
	protected List<IFCFACE> CfsFaces;

	public List<IFCFACE> getCfsFaces() {
		return CfsFaces;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CfsFaces = at(a, 0, List.class);
	}
}
