/*
 * Converter for volumes already in cubic metres, the internal volume unit.
 */
package com.renlerex.ifc.units;

public class VolumeUnitConverter extends UnitConverter {

	/**
	 * Coefficient 1 and offset 0 leave values unchanged.
	 */
	public static final VolumeUnitConverter CUBICMETERS = new VolumeUnitConverter(1, 0, "m3");

	private VolumeUnitConverter(double coefficient, double offset, String name) {
		super(coefficient, offset, name);
	}
}
