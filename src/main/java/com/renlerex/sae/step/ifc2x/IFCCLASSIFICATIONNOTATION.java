/*
 * Notation made of a facet list read from index 0. As an IFCCLASSIFICATIONNOTATIONSELECT, it can
 * stand wherever that select type is expected.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCLASSIFICATIONNOTATION extends SuperRoot implements IFCCLASSIFICATIONNOTATIONSELECT {
	protected IFCCLASSIFICATIONNOTATIONFACET_VECTOR NotationFacets;

	public IFCCLASSIFICATIONNOTATIONFACET_VECTOR getNotationFacets() {
		return NotationFacets;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		NotationFacets = at(a, 0, IFCCLASSIFICATIONNOTATIONFACET_VECTOR.class);
	}
}
