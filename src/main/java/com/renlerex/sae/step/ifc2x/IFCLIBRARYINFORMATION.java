/*
 * Records a library's name, version, publisher, date and references, read in that order from
 * positions 0 to 4; the class also counts as a library selection.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCLIBRARYINFORMATION extends SuperRoot implements IFCLIBRARYSELECT {
	protected IFCLABEL Name;
	protected IFCLABEL Version;
	protected IFCORGANIZATION Publisher;
	protected IFCCALENDARDATE VersionDate;
	protected IFCLIBRARYREFERENCE_VECTOR LibraryReference;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCLABEL getVersion() {
		return Version;
	}

	@Override
	public void setAllAttributes(List a) {
		// Name and Version are both labels, so their positions, 0 then 1, are what separate them;
		// setName can later replace the parsed name.
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Version = at(a, 1, IFCLABEL.class);
		Publisher = at(a, 2, IFCORGANIZATION.class);
		VersionDate = at(a, 3, IFCCALENDARDATE.class);
		LibraryReference = at(a, 4, IFCLIBRARYREFERENCE_VECTOR.class);
	}
}
