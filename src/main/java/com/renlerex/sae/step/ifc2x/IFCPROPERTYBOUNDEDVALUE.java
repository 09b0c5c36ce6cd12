/*
 * Simple property with an upper value, a lower value and a unit, read from positions 2, 3 and 4.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROPERTYBOUNDEDVALUE extends IFCSIMPLEPROPERTY {
	protected IFCVALUE UpperBoundValue;
	protected IFCVALUE LowerBoundValue;
	protected IFCUNIT Unit;

	public IFCVALUE getUpperBoundValue() {
		return UpperBoundValue;
	}

	public IFCVALUE getLowerBoundValue() {
		return LowerBoundValue;
	}

	public IFCUNIT getUnit() {
		return Unit;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// The upper bound comes before the lower one in the list, so position 2 is the upper
		// bound.
		UpperBoundValue = at(a, 2, IFCVALUE.class);
		LowerBoundValue = at(a, 3, IFCVALUE.class);
		Unit = at(a, 4, IFCUNIT.class);
	}
}
