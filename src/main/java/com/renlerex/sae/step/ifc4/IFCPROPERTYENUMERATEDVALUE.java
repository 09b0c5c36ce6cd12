/*
 * Simple property that holds the chosen enumeration values from index 2 and a reference to their
 * enumeration from index 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCPROPERTYENUMERATEDVALUE extends IFCSIMPLEPROPERTY {
	protected List<IFCVALUE> EnumerationValues;
	protected IFCPROPERTYENUMERATION EnumerationReference;

	public List<IFCVALUE> getEnumerationValues() {
		// An empty list stands in for null, so callers can iterate without a null check.
		return EnumerationValues != null ? EnumerationValues : Collections.<IFCVALUE>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EnumerationValues = at(a, 2, List.class);
		EnumerationReference = at(a, 3, IFCPROPERTYENUMERATION.class);
	}
}
