/*
 * Pairs a named unit with an integer exponent, read from positions 0 and 1 of the attribute list;
 * lists of these fill IFCDERIVEDUNIT.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCDERIVEDUNITELEMENT extends SuperRoot {
	protected IFCNAMEDUNIT Unit;
	protected INTEGER Exponent;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Unit = at(a, 0, IFCNAMEDUNIT.class);
		Exponent = at(a, 1, INTEGER.class);
	}
}
