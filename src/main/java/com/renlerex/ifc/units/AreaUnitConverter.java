/*
 * Converter for areas already in square metres, the internal area unit.
 */
package com.renlerex.ifc.units;

public class AreaUnitConverter extends UnitConverter {

	public static final AreaUnitConverter SQUAREMETERS = new AreaUnitConverter(1, 0, "m2");

	/**
	 * Private, so SQUAREMETERS is the only instance.
	 */
	private AreaUnitConverter(double coefficient, double offset, String name) {
		super(coefficient, offset, name);
	}
}
