/*
 * Building service relationship that reads the relating system at position 4 and a vector of
 * served spatial structure elements at 5. Both getters return the stored references.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELSERVICESBUILDINGS extends IFCRELCONNECTS {
	protected IFCSYSTEM RelatingSystem;
	protected IFCSPATIALSTRUCTUREELEMENT_VECTOR RelatedBuildings;

	public IFCSYSTEM getRelatingSystem() {
		return RelatingSystem;
	}

	public IFCSPATIALSTRUCTUREELEMENT_VECTOR getRelatedBuildings() {
		return RelatedBuildings;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingSystem = at(a, 4, IFCSYSTEM.class);
		RelatedBuildings = at(a, 5, IFCSPATIALSTRUCTUREELEMENT_VECTOR.class);
	}
}
