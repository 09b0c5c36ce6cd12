/*
 * Simple property with one nominal value at index 2 and a unit at index 3. Only the value has a
 * getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYSINGLEVALUE extends IFCSIMPLEPROPERTY {
	protected IFCVALUE NominalValue;
	protected IFCUNIT Unit;

	public IFCVALUE getNominalValue() {
		return NominalValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		NominalValue = at(a, 2, IFCVALUE.class);
		Unit = at(a, 3, IFCUNIT.class);
	}
}
