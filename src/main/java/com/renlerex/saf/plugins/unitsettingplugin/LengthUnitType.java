/*
 * Defines the closed set of length units, each with a display suffix and a factor relative to
 * MILLIMETER, which has 1.0. Constants are numbered in declaration order. Deserialization maps
 * that number back to the same shared constant through ALL_LENGTH_UNITS, so units can be compared
 * by identity. LENGTH_UNITS is the subset searched by reference name.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import java.io.ObjectStreamException;

///////////////////////////////////////////////////////////////////////////////////////////////////
public class LengthUnitType extends UnitType
{
	static final long serialVersionUID = -2147082964456464249L;

	static final String PREFERENCE_KEY = "length_unit";
	static final String DECIMAL_PREFERENCE_KEY = "length_unit_decimals";
	static final String FRACTION_PREFERENCE_KEY = "length_unit_fraction";
	
		
	/**
	 * Searches only LENGTH_UNITS, so CENTIMETER, INTEGER_FEET, KILOMETER and MILE are never found.
	 * Unknown names return null, and a null name throws NullPointerException.
	 */
	public static LengthUnitType getUnitByReferenceName(final String referenceName)
	{
		for(int i = 0; i < LENGTH_UNITS.length; i++)
		{
			if (referenceName.equals(LENGTH_UNITS[i].getReferenceName()))
				return LENGTH_UNITS[i];
		}
		return null;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	
	protected LengthUnitType(final String textName, final String unit,
			final double factor, final boolean decimal,
			final boolean integer, final boolean siUnit)
	{
		super(textName, unit, factor, decimal, integer, siUnit);
		// Takes the next number in declaration order: METER is 0, MILLIMETER is 1, and so on
		// through DECIMAL_YARDS at 11, matching each constant's position in ALL_LENGTH_UNITS.
		index = currentIndex++;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// -- Predefined Units
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final LengthUnitType METER = new LengthUnitType("UnitType.METER", " m", 1000.0, true, false, true);
	public static final LengthUnitType MILLIMETER = new LengthUnitType("UnitType.MILLIMETER", " mm", 1.0, true, false, true);
	public static final LengthUnitType METER_OR_MILLIMETER = new LengthUnitType("UnitType.METER_OR_MILLIMETER", " m", 1000.0, true,
			false, true);
	public static final LengthUnitType FEET_AND_FRACTIONAL_INCHES = new LengthUnitType("UnitType.FEET_AND_FRACTIONAL_INCHES", "\"",
			304.8, false, false, false);
	public static final LengthUnitType FRACTIONAL_INCHES = new LengthUnitType("UnitType.FRACTIONAL_INCHES", "\"", 25.4, false, false, false);
	
	public static final LengthUnitType DECIMAL_FEET = new LengthUnitType("UnitType.DECIMAL_FEET", "\'", 304.8, true, false, false);
	public static final LengthUnitType DECIMAL_INCHES = new LengthUnitType("UnitType.DECIMAL_INCHES", "\"", 25.4, true, false, false);
	public static final LengthUnitType CENTIMETER = new LengthUnitType("UnitType.CENTIMETER", " cm", 10.0, true, false, false);
	/**
	 * The only unit flagged as integer; LengthFormat uses it for the whole-feet part of
	 * FEET_AND_FRACTIONAL_INCHES.
	 */
	public static final LengthUnitType INTEGER_FEET = new LengthUnitType("UnitType.INTEGER_FEET", "\'", 304.8, true, true, false);
	
	public static final LengthUnitType KILOMETER = new LengthUnitType("UnitType.KILOMETER", " km", 1000.0*1000.0, true, false, true);
	public static final LengthUnitType MILE = new LengthUnitType("UnitType.MILE", " mi", 1.609344E06, true, false, false);
	public static final LengthUnitType DECIMAL_YARDS = new LengthUnitType("UnitType.DECIMAL_YARDS", " yd", 914.4, true, false, false);
	
	/**
	 * Its order differs from ALL_LENGTH_UNITS, since DECIMAL_YARDS comes before DECIMAL_FEET. It
	 * plays no part in serialization, so reordering it does not affect saved units.
	 */
	public static final LengthUnitType[] LENGTH_UNITS = { METER, MILLIMETER, METER_OR_MILLIMETER,

	    FEET_AND_FRACTIONAL_INCHES, FRACTIONAL_INCHES, DECIMAL_YARDS,
	    DECIMAL_FEET, DECIMAL_INCHES };

	// - Needed for serialization. This list must only be appended!
	protected static final LengthUnitType[] ALL_LENGTH_UNITS = { METER, MILLIMETER, METER_OR_MILLIMETER,
			FEET_AND_FRACTIONAL_INCHES, FRACTIONAL_INCHES,
			DECIMAL_FEET, DECIMAL_INCHES, CENTIMETER, INTEGER_FEET, 
			KILOMETER, MILE, DECIMAL_YARDS
	};
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// -- Serialization and reference solutions
	///////////////////////////////////////////////////////////////////////////////////////////////

	private int index = 0;
	/**
	 * Declared after the constants, so they count up from the default 0 before this initializer
	 * resets the counter to 0, and they keep indices 0 to 11. A new constant must be declared
	 * after DECIMAL_YARDS and appended to ALL_LENGTH_UNITS so that index and position stay equal.
	 */
	private static int currentIndex = 0;

	
	// -- Handle saving, so references can be resolved. The member variable index has been calculated at creation time and can be used for resolving in readResolve
	private Object readResolve() throws ObjectStreamException
	{
		// An index past the end of ALL_LENGTH_UNITS resolves to METER.
		return (index < ALL_LENGTH_UNITS.length ? ALL_LENGTH_UNITS[index] : METER);
	}

	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// -- From UnitType
	///////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public UnitFormat getFormat()
	{
		// Every length unit returns the same plugin-wide length format.
		return UnitSettingPlugin.getInstance().getLengthFormat();
	}
}
