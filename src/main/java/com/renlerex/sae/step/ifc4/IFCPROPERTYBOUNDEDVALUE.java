/*
 * Simple property bounded by an upper and a lower value, with a unit and a set point, read from
 * indexes 2 to 5. Only the two bounds have getters, and they return null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYBOUNDEDVALUE extends IFCSIMPLEPROPERTY {
	protected IFCVALUE UpperBoundValue;
	protected IFCVALUE LowerBoundValue;
	protected IFCUNIT Unit;
	protected IFCVALUE SetPointValue;

	public IFCVALUE getUpperBoundValue() {
		return UpperBoundValue;
	}

	public IFCVALUE getLowerBoundValue() {
		return LowerBoundValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// The upper bound comes before the lower bound in the attribute order.
		UpperBoundValue = at(a, 2, IFCVALUE.class);
		LowerBoundValue = at(a, 3, IFCVALUE.class);
		Unit = at(a, 4, IFCUNIT.class);
		SetPointValue = at(a, 5, IFCVALUE.class);
	}
}
