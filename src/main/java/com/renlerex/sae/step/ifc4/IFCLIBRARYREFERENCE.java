/*
 * Adds a description, a language and the referenced library from positions 3 to 5; this method
 * reads nothing below position 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLIBRARYREFERENCE extends IFCEXTERNALREFERENCE implements IFCLIBRARYSELECT {
	protected IFCTEXT Description;
	protected IFCLANGUAGEID Language;
	protected IFCLIBRARYINFORMATION ReferencedLibrary;
	/**
	 * Transient and not assigned by setAllAttributes, so it stays null after that call.
	 */
	protected transient List<IFCRELASSOCIATESLIBRARY> LibraryRefForObjects;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Description = at(a, 3, IFCTEXT.class);
		Language = at(a, 4, IFCLANGUAGEID.class);
		ReferencedLibrary = at(a, 5, IFCLIBRARYINFORMATION.class);
	}
}
