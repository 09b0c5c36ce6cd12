/*
 * Product base type that reads a placement from position 5 and a representation from position 6
 * after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPRODUCT extends IFCOBJECT {
	protected IFCOBJECTPLACEMENT ObjectPlacement;
	protected IFCPRODUCTREPRESENTATION Representation;
	/**
	 * This field is transient and is not set by setAllAttributes.
	 */
	protected transient IFCRELASSIGNSTOPRODUCT_VECTOR ReferencedBy;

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
		// IFCPROXY extends this class and continues at positions 7 and 8, so these two positions
		// must stay fixed.
		Representation = at(a, 6, IFCPRODUCTREPRESENTATION.class);
	}
}
