/*
 * Object definition with an object type label that setAllAttributes reads from index 4 after the
 * superclass pass. IsDefinedBy is transient and is not set by setAllAttributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCOBJECT extends IFCOBJECTDEFINITION {
	protected IFCLABEL ObjectType;
	protected transient IFCRELDEFINES_VECTOR IsDefinedBy;

	public IFCLABEL getObjectType() {
		return ObjectType;
	}

	public IFCRELDEFINES_VECTOR getIsDefinedBy() {
		return IsDefinedBy;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ObjectType = at(a, 4, IFCLABEL.class);
	}
}
