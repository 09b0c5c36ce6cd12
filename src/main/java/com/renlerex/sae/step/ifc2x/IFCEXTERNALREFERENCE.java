/*
 * Base reference entity on SuperRoot holding a location, an item reference and a name, read from
 * attribute positions 0, 1 and 2. It implements two select interfaces, so one object can fill
 * either kind of slot. Location and name have setters, while the item reference is set only by
 * setAllAttributes.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCEXTERNALREFERENCE extends SuperRoot implements IFCLIGHTDISTRIBUTIONDATASOURCESELECT, IFCOBJECTREFERENCESELECT {
	protected IFCLABEL Location;
	protected IFCIDENTIFIER ItemReference;
	protected IFCLABEL Name;

	public IFCLABEL getLocation() {
		return Location;
	}

	public void setLocation(IFCLABEL value) {
		Location = value;
	}

	public IFCIDENTIFIER getItemReference() {
		return ItemReference;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	@Override
	public void setAllAttributes(List a) {
		// Runs first, so anything SuperRoot takes from the list is handled before these three
		// fields are assigned.
		super.setAllAttributes(a);
		Location = at(a, 0, IFCLABEL.class);
		ItemReference = at(a, 1, IFCIDENTIFIER.class);
		Name = at(a, 2, IFCLABEL.class);
	}
}
