package com.renlerex.ifc.units;

/**
 * Converts values of a STEP file's unit to the internal unit: getInternalValue(x) is
 * (x - offset) / coefficient, the coefficient being file units per internal unit. Internal units
 * are mm, m2, m3 and radians.
 */
public class UnitConverter extends com.renlerex.sae.util.UnitConverter {

	public UnitConverter(double coefficient, double offset, String name) {
		super(coefficient, offset, name);
	}

	@Override
	public com.renlerex.sae.util.UnitConverter getConverterByUnitName(String unitName) {
		return this;
	}
}
