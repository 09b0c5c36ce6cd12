/*
 * Telecom address record that reads six contact values from positions 3 to 8 after the inherited
 * address step. The list getters replace a null field with an immutable empty list, while the
 * single-value getters return their field as stored, null included.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCTELECOMADDRESS extends IFCADDRESS {
	protected List<IFCLABEL> TelephoneNumbers;
	protected List<IFCLABEL> FacsimileNumbers;
	protected IFCLABEL PagerNumber;
	protected List<IFCLABEL> ElectronicMailAddresses;
	protected IFCURIREFERENCE WWWHomePageURL;
	protected List<IFCURIREFERENCE> MessagingIDs;

	/**
	 * A non-null field is returned without copying; the empty fallback cannot be modified.
	 */
	public List<IFCLABEL> getTelephoneNumbers() {
		return TelephoneNumbers != null ? TelephoneNumbers : Collections.<IFCLABEL>emptyList();
	}

	public List<IFCLABEL> getFacsimileNumbers() {
		return FacsimileNumbers != null ? FacsimileNumbers : Collections.<IFCLABEL>emptyList();
	}

	public IFCLABEL getPagerNumber() {
		return PagerNumber;
	}

	public List<IFCLABEL> getElectronicMailAddresses() {
		return ElectronicMailAddresses != null ? ElectronicMailAddresses : Collections.<IFCLABEL>emptyList();
	}

	public IFCURIREFERENCE getWWWHomePageURL() {
		return WWWHomePageURL;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TelephoneNumbers = at(a, 3, List.class);
		FacsimileNumbers = at(a, 4, List.class);
		PagerNumber = at(a, 5, IFCLABEL.class);
		ElectronicMailAddresses = at(a, 6, List.class);
		WWWHomePageURL = at(a, 7, IFCURIREFERENCE.class);
		MessagingIDs = at(a, 8, List.class);
	}
}
