/*
 * Converters for angles given in radians or degrees, internal angles being radians.
 */
package com.renlerex.ifc.units;

public class AngleUnitConverter extends UnitConverter {

	public static final AngleUnitConverter RADIANS = new AngleUnitConverter(1, 0, "rad");
	/**
	 * About 57.3 degrees per radian, so 90 becomes about 1.5708 rad.
	 */
	public static final AngleUnitConverter DEGREES = new AngleUnitConverter(180 / Math.PI, 0, "deg");

	/**
	 * Private, so the two constants are the only instances.
	 */
	private AngleUnitConverter(double coefficient, double offset, String name) {
		super(coefficient, offset, name);
	}
}
