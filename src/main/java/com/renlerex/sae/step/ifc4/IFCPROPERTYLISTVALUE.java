/*
 * Simple property that holds a list of values at index 2 and a unit at index 3. The list getter
 * returns an empty list rather than null.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCPROPERTYLISTVALUE extends IFCSIMPLEPROPERTY {
	protected List<IFCVALUE> ListValues;
	protected IFCUNIT Unit;

	public List<IFCVALUE> getListValues() {
		return ListValues != null ? ListValues : Collections.<IFCVALUE>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ListValues = at(a, 2, List.class);
		Unit = at(a, 3, IFCUNIT.class);
	}
}
