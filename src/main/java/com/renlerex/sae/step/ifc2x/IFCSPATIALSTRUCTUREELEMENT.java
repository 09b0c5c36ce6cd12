/*
 * Extends the product record with a long name and a composition type taken from the attribute
 * list. The three relation collections are transient and are not assigned in setAllAttributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSPATIALSTRUCTUREELEMENT extends IFCPRODUCT {
	protected IFCLABEL LongName;
	protected IFCELEMENTCOMPOSITIONENUM CompositionType;
	protected transient IFCRELREFERENCEDINSPATIALSTRUCTURE_VECTOR ReferencesElements;
	protected transient IFCRELSERVICESBUILDINGS_VECTOR ServicedBySystems;
	protected transient IFCRELCONTAINEDINSPATIALSTRUCTURE_VECTOR ContainsElements;

	public IFCLABEL getLongName() {
		return LongName;
	}

	@Override
	public void setAllAttributes(List a) {
		// The parent call runs first; this class then reads positions 7 and 8 of the same list.
		super.setAllAttributes(a);
		LongName = at(a, 7, IFCLABEL.class);
		CompositionType = at(a, 8, IFCELEMENTCOMPOSITIONENUM.class);
	}
}
