/*
 * Describes a library by name, version, publisher, version date, location and description, read
 * from positions 0 to 5. It shares the IFCLIBRARYSELECT type with IFCLIBRARYREFERENCE.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLIBRARYINFORMATION extends IFCEXTERNALINFORMATION implements IFCLIBRARYSELECT {
	protected IFCLABEL Name;
	protected IFCLABEL Version;
	protected IFCACTORSELECT Publisher;
	protected IFCDATETIME VersionDate;
	protected IFCURIREFERENCE Location;
	protected IFCTEXT Description;
	/**
	 * Transient, so Java serialization skips both inverse lists, and setAllAttributes assigns
	 * neither of them, leaving them null after it runs.
	 */
	protected transient List<IFCRELASSOCIATESLIBRARY> LibraryInfoForObjects;
	protected transient List<IFCLIBRARYREFERENCE> HasLibraryReferences;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Version = at(a, 1, IFCLABEL.class);
		Publisher = at(a, 2, IFCACTORSELECT.class);
		VersionDate = at(a, 3, IFCDATETIME.class);
		Location = at(a, 4, IFCURIREFERENCE.class);
		Description = at(a, 5, IFCTEXT.class);
	}
}
