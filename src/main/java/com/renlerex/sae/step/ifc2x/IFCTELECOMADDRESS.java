/*
 * Address subtype holding telephone, fax and e-mail lists plus single pager and home-page labels,
 * all filled from one attribute list and exposed read-only through getters.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTELECOMADDRESS extends IFCADDRESS {
	protected IFCLABEL_VECTOR TelephoneNumbers;
	protected IFCLABEL_VECTOR FacsimileNumbers;
	protected IFCLABEL PagerNumber;
	protected IFCLABEL_VECTOR ElectronicMailAddresses;
	protected IFCLABEL WWWHomePageURL;

	public IFCLABEL_VECTOR getTelephoneNumbers() {
		return TelephoneNumbers;
	}

	public IFCLABEL_VECTOR getFacsimileNumbers() {
		return FacsimileNumbers;
	}

	public IFCLABEL getPagerNumber() {
		return PagerNumber;
	}

	public IFCLABEL_VECTOR getElectronicMailAddresses() {
		return ElectronicMailAddresses;
	}

	public IFCLABEL getWWWHomePageURL() {
		return WWWHomePageURL;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Reads positions 3 to 7; the three list-valued fields arrive as raw vectors, so their
		// elements are not type-checked here, and positions 0 to 2 are not read by this class.
		TelephoneNumbers = at(a, 3, IFCLABEL_VECTOR.class);
		FacsimileNumbers = at(a, 4, IFCLABEL_VECTOR.class);
		PagerNumber = at(a, 5, IFCLABEL.class);
		ElectronicMailAddresses = at(a, 6, IFCLABEL_VECTOR.class);
		WWWHomePageURL = at(a, 7, IFCLABEL.class);
	}
}
