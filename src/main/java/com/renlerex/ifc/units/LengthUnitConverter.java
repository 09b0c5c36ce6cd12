/*
 * Converter for lengths already in millimetres, the internal length unit.
 */
package com.renlerex.ifc.units;

public class LengthUnitConverter extends UnitConverter {

	/**
	 * Coefficient 1 and offset 0 leave values unchanged.
	 */
	public static final LengthUnitConverter MILLIMETERS = new LengthUnitConverter(1, 0, "mm");

	private LengthUnitConverter(double coefficient, double offset, String name) {
		super(coefficient, offset, name);
	}
}
