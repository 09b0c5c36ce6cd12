/*
 * Simple property that holds defining and defined value lists at indexes 2 and 3, then an
 * expression, two units and a curve interpolation at indexes 4 to 7.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYTABLEVALUE extends IFCSIMPLEPROPERTY {
	protected List<IFCVALUE> DefiningValues;
	protected List<IFCVALUE> DefinedValues;
	protected IFCTEXT Expression;
	protected IFCUNIT DefiningUnit;
	protected IFCUNIT DefinedUnit;
	protected IFCCURVEINTERPOLATIONENUM CurveInterpolation;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Both lists are raw List reads, so element types and matching lengths are not checked
		// here.
		DefiningValues = at(a, 2, List.class);
		DefinedValues = at(a, 3, List.class);
		Expression = at(a, 4, IFCTEXT.class);
		DefiningUnit = at(a, 5, IFCUNIT.class);
		DefinedUnit = at(a, 6, IFCUNIT.class);
		CurveInterpolation = at(a, 7, IFCCURVEINTERPOLATIONENUM.class);
	}
}
