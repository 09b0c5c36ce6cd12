/*
 * SuperRoot entity with four attributes that have getters but no setters: a developer
 * organisation, two labels and an identifier, filled from positions 0 to 3 by setAllAttributes.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCAPPLICATION extends SuperRoot {
	protected IFCORGANIZATION ApplicationDeveloper;
	protected IFCLABEL Version;
	protected IFCLABEL ApplicationFullName;
	protected IFCIDENTIFIER ApplicationIdentifier;

	public IFCORGANIZATION getApplicationDeveloper() {
		return ApplicationDeveloper;
	}

	public IFCLABEL getVersion() {
		return Version;
	}

	public IFCLABEL getApplicationFullName() {
		return ApplicationFullName;
	}

	public IFCIDENTIFIER getApplicationIdentifier() {
		return ApplicationIdentifier;
	}

	@Override
	public void setAllAttributes(List a) {
		// The superclass call comes first; the four reads then take positions 0 through 3 in field
		// order.
		super.setAllAttributes(a);
		ApplicationDeveloper = at(a, 0, IFCORGANIZATION.class);
		Version = at(a, 1, IFCLABEL.class);
		ApplicationFullName = at(a, 2, IFCLABEL.class);
		ApplicationIdentifier = at(a, 3, IFCIDENTIFIER.class);
	}
}
