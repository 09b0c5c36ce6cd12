/*
 * Simple property describing a table of defining and defined value lists, with an expression and a
 * unit for each side.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROPERTYTABLEVALUE extends IFCSIMPLEPROPERTY {
	protected IFCVALUE_VECTOR DefiningValues;
	protected IFCVALUE_VECTOR DefinedValues;
	protected IFCTEXT Expression;
	protected IFCUNIT DefiningUnit;
	protected IFCUNIT DefinedUnit;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Positions 2 to 6 hold, in order, the defining values, the defined values, the
		// expression, the defining unit and the defined unit.
		DefiningValues = at(a, 2, IFCVALUE_VECTOR.class);
		DefinedValues = at(a, 3, IFCVALUE_VECTOR.class);
		Expression = at(a, 4, IFCTEXT.class);
		DefiningUnit = at(a, 5, IFCUNIT.class);
		DefinedUnit = at(a, 6, IFCUNIT.class);
	}
}
