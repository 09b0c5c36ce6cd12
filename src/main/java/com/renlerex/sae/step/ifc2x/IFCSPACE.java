/*
 * Extends the spatial structure element with an interior-or-exterior constant and an elevation,
 * read from positions 9 and 10. Two transient vectors hold the coverings and the boundaries;
 * neither is read from the list. getBoundedBy returns null until something assigns the vector.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSPACE extends IFCSPATIALSTRUCTUREELEMENT {
	protected IFCINTERNALOREXTERNALENUM InteriorOrExteriorSpace;
	protected IFCLENGTHMEASURE ElevationWithFlooring;
	protected transient IFCRELCOVERSSPACES_VECTOR HasCoverings;
	protected transient IFCRELSPACEBOUNDARY_VECTOR BoundedBy;

	public IFCINTERNALOREXTERNALENUM getInteriorOrExteriorSpace() {
		return InteriorOrExteriorSpace;
	}

	public IFCLENGTHMEASURE getElevationWithFlooring() {
		return ElevationWithFlooring;
	}

	public IFCRELSPACEBOUNDARY_VECTOR getBoundedBy() {
		return BoundedBy;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		InteriorOrExteriorSpace = at(a, 9, IFCINTERNALOREXTERNALENUM.class);
		ElevationWithFlooring = at(a, 10, IFCLENGTHMEASURE.class);
	}
}
