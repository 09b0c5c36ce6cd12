/*
 * Product object with a placement and a representation read from indexes 5 and 6 after the object
 * attributes. Both getters return their field unchanged, which is null when the attribute is
 * absent.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPRODUCT extends IFCOBJECT implements IFCPRODUCTSELECT {
	protected IFCOBJECTPLACEMENT ObjectPlacement;
	protected IFCPRODUCTREPRESENTATION Representation;
	/**
	 * Transient, and not set by setAllAttributes.
	 */
	protected transient List<IFCRELASSIGNSTOPRODUCT> ReferencedBy;

	public IFCOBJECTPLACEMENT getObjectPlacement() {
		return ObjectPlacement;
	}

	public IFCPRODUCTREPRESENTATION getRepresentation() {
		return Representation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ObjectPlacement = at(a, 5, IFCOBJECTPLACEMENT.class);
		Representation = at(a, 6, IFCPRODUCTREPRESENTATION.class);
	}
}
