/*
 * Spatial structure element for a building, adding a reference-height elevation, a terrain
 * elevation and a postal address from attribute positions 9 to 11; only the reference-height
 * elevation has a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBUILDING extends IFCSPATIALSTRUCTUREELEMENT {
	protected IFCLENGTHMEASURE ElevationOfRefHeight;
	protected IFCLENGTHMEASURE ElevationOfTerrain;
	protected IFCPOSTALADDRESS BuildingAddress;

	public IFCLENGTHMEASURE getElevationOfRefHeight() {
		return ElevationOfRefHeight;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ElevationOfRefHeight = at(a, 9, IFCLENGTHMEASURE.class);
		ElevationOfTerrain = at(a, 10, IFCLENGTHMEASURE.class);
		BuildingAddress = at(a, 11, IFCPOSTALADDRESS.class);
	}
}
