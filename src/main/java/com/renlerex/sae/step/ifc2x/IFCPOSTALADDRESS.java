/*
 * Holds a postal address made of seven label-typed parts. All seven are filled from one positional
 * attribute list and exposed through read-only getters.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPOSTALADDRESS extends IFCADDRESS {
	protected IFCLABEL InternalLocation;
	protected IFCLABEL_VECTOR AddressLines;
	protected IFCLABEL PostalBox;
	protected IFCLABEL Town;
	protected IFCLABEL Region;
	protected IFCLABEL PostalCode;
	protected IFCLABEL Country;

	public IFCLABEL getInternalLocation() {
		return InternalLocation;
	}

	public IFCLABEL_VECTOR getAddressLines() {
		return AddressLines;
	}

	public IFCLABEL getPostalBox() {
		return PostalBox;
	}

	public IFCLABEL getTown() {
		return Town;
	}

	public IFCLABEL getRegion() {
		return Region;
	}

	public IFCLABEL getPostalCode() {
		return PostalCode;
	}

	public IFCLABEL getCountry() {
		return Country;
	}

	@Override
	public void setAllAttributes(List a) {
		// After the superclass call, positions 3 through 9 are read in field declaration order.
		// AddressLines at position 4 is a list; the others are single labels. Positions 0 to 2 are
		// not read in this override.
		super.setAllAttributes(a);
		InternalLocation = at(a, 3, IFCLABEL.class);
		AddressLines = at(a, 4, IFCLABEL_VECTOR.class);
		PostalBox = at(a, 5, IFCLABEL.class);
		Town = at(a, 6, IFCLABEL.class);
		Region = at(a, 7, IFCLABEL.class);
		PostalCode = at(a, 8, IFCLABEL.class);
		Country = at(a, 9, IFCLABEL.class);
	}
}
