/*
 * Unit described by dimensional exponents at index 0 and a unit type enum at index 1. Both getters
 * return the fields as stored, so each is null until setAllAttributes has run.
 * IFCPHYSICALSIMPLEQUANTITY refers to units of this type.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCNAMEDUNIT extends SuperRoot implements IFCUNIT {
	protected IFCDIMENSIONALEXPONENTS Dimensions;
	protected IFCUNITENUM UnitType;

	public IFCDIMENSIONALEXPONENTS getDimensions() {
		return Dimensions;
	}

	public IFCUNITENUM getUnitType() {
		return UnitType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Dimensions = at(a, 0, IFCDIMENSIONALEXPONENTS.class);
		UnitType = at(a, 1, IFCUNITENUM.class);
	}
}
