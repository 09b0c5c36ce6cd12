/*
 * Holds seven integer exponents, one per dimension named by the fields. They are read in
 * declaration order from positions 0 to 6 of the attribute list.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCDIMENSIONALEXPONENTS extends SuperRoot {
	protected INTEGER LengthExponent;
	protected INTEGER MassExponent;
	protected INTEGER TimeExponent;
	protected INTEGER ElectricCurrentExponent;
	protected INTEGER ThermodynamicTemperatureExponent;
	protected INTEGER AmountOfSubstanceExponent;
	protected INTEGER LuminousIntensityExponent;

	/**
	 * getLengthExponent is the only accessor; the other six fields can be reached only from this
	 * class, its subclasses and its package.
	 */
	public INTEGER getLengthExponent() {
		return LengthExponent;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LengthExponent = at(a, 0, INTEGER.class);
		MassExponent = at(a, 1, INTEGER.class);
		TimeExponent = at(a, 2, INTEGER.class);
		ElectricCurrentExponent = at(a, 3, INTEGER.class);
		ThermodynamicTemperatureExponent = at(a, 4, INTEGER.class);
		AmountOfSubstanceExponent = at(a, 5, INTEGER.class);
		LuminousIntensityExponent = at(a, 6, INTEGER.class);
	}
}
