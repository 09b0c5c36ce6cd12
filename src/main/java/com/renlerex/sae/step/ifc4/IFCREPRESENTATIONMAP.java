/*
 * Pairs a placement with a representation, both set from the attribute list. It also keeps
 * transient lists of shape aspects and mapped items, which setAllAttributes here does not touch.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCREPRESENTATIONMAP extends SuperRoot implements IFCPRODUCTREPRESENTATIONSELECT {
	protected IFCAXIS2PLACEMENT MappingOrigin;
	protected IFCREPRESENTATION MappedRepresentation;
	protected transient List<IFCSHAPEASPECT> HasShapeAspects;
	protected transient List<IFCMAPPEDITEM> MapUsage;

	public IFCAXIS2PLACEMENT getMappingOrigin() {
		return MappingOrigin;
	}

	public IFCREPRESENTATION getMappedRepresentation() {
		return MappedRepresentation;
	}

	@Override
	public void setAllAttributes(List a) {
		// The super call runs first; this class then uses index 0 for MappingOrigin and index 1
		// for MappedRepresentation.
		super.setAllAttributes(a);
		MappingOrigin = at(a, 0, IFCAXIS2PLACEMENT.class);
		MappedRepresentation = at(a, 1, IFCREPRESENTATION.class);
	}
}
