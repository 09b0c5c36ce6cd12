/*
 * Simple property holding a list of values from position 2 and a unit from position 3.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROPERTYLISTVALUE extends IFCSIMPLEPROPERTY {
	protected IFCVALUE_VECTOR ListValues;
	protected IFCUNIT Unit;

	public IFCVALUE_VECTOR getListValues() {
		return ListValues;
	}

	public IFCUNIT getUnit() {
		return Unit;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ListValues = at(a, 2, IFCVALUE_VECTOR.class);
		// The unit applies to the whole list, since only one unit field is kept.
		Unit = at(a, 3, IFCUNIT.class);
	}
}
