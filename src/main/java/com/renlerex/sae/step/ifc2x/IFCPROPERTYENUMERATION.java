/*
 * A named enumeration holding a list of allowed values and a unit, read from positions 0 to 2.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPROPERTYENUMERATION extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCVALUE_VECTOR EnumerationValues;
	protected IFCUNIT Unit;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		// A later setAllAttributes call replaces this name from position 0.
		Name = value;
	}

	public IFCVALUE_VECTOR getEnumerationValues() {
		return EnumerationValues;
	}

	public IFCUNIT getUnit() {
		return Unit;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		// getEnumerationValues returns this list object itself, so changes made through it change
		// this enumeration.
		EnumerationValues = at(a, 1, IFCVALUE_VECTOR.class);
		Unit = at(a, 2, IFCUNIT.class);
	}
}
