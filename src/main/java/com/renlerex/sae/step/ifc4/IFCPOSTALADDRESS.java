/*
 * Postal address that extends the base address with seven fields read from positions 3 to 9 of an
 * attribute list. Only the address-lines getter substitutes an empty list for null. The other
 * getters return null when their field is unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCPOSTALADDRESS extends IFCADDRESS {
	protected IFCLABEL InternalLocation;
	protected List<IFCLABEL> AddressLines;
	protected IFCLABEL PostalBox;
	protected IFCLABEL Town;
	protected IFCLABEL Region;
	protected IFCLABEL PostalCode;
	protected IFCLABEL Country;

	public IFCLABEL getInternalLocation() {
		return InternalLocation;
	}

	public List<IFCLABEL> getAddressLines() {
		// An empty list stands in for null, so callers can iterate the lines without a null check.
		return AddressLines != null ? AddressLines : Collections.<IFCLABEL>emptyList();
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
		// The superclass call runs first, and the reads here begin at index 3.
		super.setAllAttributes(a);
		InternalLocation = at(a, 3, IFCLABEL.class);
		// The list is read as a raw List, so its elements are not type-checked at this point.
		AddressLines = at(a, 4, List.class);
		PostalBox = at(a, 5, IFCLABEL.class);
		Town = at(a, 6, IFCLABEL.class);
		Region = at(a, 7, IFCLABEL.class);
		PostalCode = at(a, 8, IFCLABEL.class);
		Country = at(a, 9, IFCLABEL.class);
	}
}
