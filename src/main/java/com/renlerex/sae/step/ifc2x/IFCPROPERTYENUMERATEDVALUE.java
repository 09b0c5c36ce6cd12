/*
 * Simple property that reads its chosen values at position 2 and the enumeration they come from at
 * position 3.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROPERTYENUMERATEDVALUE extends IFCSIMPLEPROPERTY {
	protected IFCVALUE_VECTOR EnumerationValues;
	protected IFCPROPERTYENUMERATION EnumerationReference;

	public IFCVALUE_VECTOR getEnumerationValues() {
		return EnumerationValues;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EnumerationValues = at(a, 2, IFCVALUE_VECTOR.class);
		// The referenced enumeration is stored by reference and has no getter here.
		EnumerationReference = at(a, 3, IFCPROPERTYENUMERATION.class);
	}
}
