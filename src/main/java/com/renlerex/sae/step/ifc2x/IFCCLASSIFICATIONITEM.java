/*
 * Classification item holding a notation facet, the classification it belongs to and a title, read
 * from indices 0 to 2.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCLASSIFICATIONITEM extends SuperRoot {
	protected IFCCLASSIFICATIONNOTATIONFACET Notation;
	protected IFCCLASSIFICATION ItemOf;
	protected IFCLABEL Title;
	/**
	 * These two transient lists take no list position and are not filled by setAllAttributes.
	 */
	protected transient IFCCLASSIFICATIONITEMRELATIONSHIP_VECTOR IsClassifiedItemIn;
	protected transient IFCCLASSIFICATIONITEMRELATIONSHIP_VECTOR IsClassifyingItemIn;

	public IFCCLASSIFICATIONNOTATIONFACET getNotation() {
		return Notation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Notation = at(a, 0, IFCCLASSIFICATIONNOTATIONFACET.class);
		ItemOf = at(a, 1, IFCCLASSIFICATION.class);
		Title = at(a, 2, IFCLABEL.class);
	}
}
