/*
 * Spatial structure element for a site, adding a reference latitude, longitude and elevation, a
 * land title number and a postal address, each with a getter. It sets these from indices 9 to 13,
 * after IFCSPATIALELEMENT uses 7 and IFCSPATIALSTRUCTUREELEMENT uses 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSITE extends IFCSPATIALSTRUCTUREELEMENT {
	protected IFCCOMPOUNDPLANEANGLEMEASURE RefLatitude;
	protected IFCCOMPOUNDPLANEANGLEMEASURE RefLongitude;
	protected IFCLENGTHMEASURE RefElevation;
	protected IFCLABEL LandTitleNumber;
	protected IFCPOSTALADDRESS SiteAddress;

	public IFCCOMPOUNDPLANEANGLEMEASURE getRefLatitude() {
		return RefLatitude;
	}

	public IFCCOMPOUNDPLANEANGLEMEASURE getRefLongitude() {
		return RefLongitude;
	}

	public IFCLENGTHMEASURE getRefElevation() {
		return RefElevation;
	}

	public IFCLABEL getLandTitleNumber() {
		return LandTitleNumber;
	}

	public IFCPOSTALADDRESS getSiteAddress() {
		return SiteAddress;
	}

	@Override
	public void setAllAttributes(List a) {
		// The super calls run down the chain IFCSPATIALELEMENT, IFCSPATIALSTRUCTUREELEMENT,
		// IFCSITE, so LongName and CompositionType are already set when these lines run.
		super.setAllAttributes(a);
		RefLatitude = at(a, 9, IFCCOMPOUNDPLANEANGLEMEASURE.class);
		RefLongitude = at(a, 10, IFCCOMPOUNDPLANEANGLEMEASURE.class);
		RefElevation = at(a, 11, IFCLENGTHMEASURE.class);
		LandTitleNumber = at(a, 12, IFCLABEL.class);
		SiteAddress = at(a, 13, IFCPOSTALADDRESS.class);
	}
}
