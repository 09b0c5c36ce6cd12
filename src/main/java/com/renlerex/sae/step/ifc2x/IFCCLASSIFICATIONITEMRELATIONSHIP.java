/*
 * Relationship between one relating item at index 0 and a list of related items at index 1, both
 * based on IFCCLASSIFICATIONITEM.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCLASSIFICATIONITEMRELATIONSHIP extends SuperRoot {
	protected IFCCLASSIFICATIONITEM RelatingItem;
	protected IFCCLASSIFICATIONITEM_VECTOR RelatedItems;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingItem = at(a, 0, IFCCLASSIFICATIONITEM.class);
		RelatedItems = at(a, 1, IFCCLASSIFICATIONITEM_VECTOR.class);
	}
}
