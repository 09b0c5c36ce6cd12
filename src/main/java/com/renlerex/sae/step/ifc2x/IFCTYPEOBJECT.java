/*
 * Object definition with an applicable-occurrence label and property sets read from positions 4
 * and 5; the transient type-of vector has a getter but is never assigned here.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTYPEOBJECT extends IFCOBJECTDEFINITION {
	protected IFCLABEL ApplicableOccurrence;
	protected IFCPROPERTYSETDEFINITION_VECTOR HasPropertySets;
	protected transient IFCRELDEFINESBYTYPE_VECTOR ObjectTypeOf;

	public IFCPROPERTYSETDEFINITION_VECTOR getHasPropertySets() {
		return HasPropertySets;
	}

	public IFCRELDEFINESBYTYPE_VECTOR getObjectTypeOf() {
		return ObjectTypeOf;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ApplicableOccurrence = at(a, 4, IFCLABEL.class);
		HasPropertySets = at(a, 5, IFCPROPERTYSETDEFINITION_VECTOR.class);
	}
}
