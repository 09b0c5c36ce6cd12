/*
 * Spatial structure element for a storey, adding one elevation read from attribute position 9 and
 * returned by getElevation.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBUILDINGSTOREY extends IFCSPATIALSTRUCTUREELEMENT {
	protected IFCLENGTHMEASURE Elevation;

	public IFCLENGTHMEASURE getElevation() {
		return Elevation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Elevation = at(a, 9, IFCLENGTHMEASURE.class);
	}
}
