package com.renlerex.sae.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A type-safe unit converter enumeration.
 * Uses internal representation in millimeters.
 */
public class LengthUnitConverter extends UnitConverter implements Serializable
{

	static final long serialVersionUID = -1491383116567441145L;

	private static int nextOrdinal = 0;
	/**
	 * Ordinals follow the declaration order below and are serialized. readResolve uses them as an
	 * index into BY_ORDINAL, so the constants must keep their order.
	 */
	private int ordinal = nextOrdinal++;

	private LengthUnitConverter(double coefficient, double offset, String unitName)
	{
		super(coefficient, offset, unitName);
	}

	/*
	 * Define the constants.
	 */
	public static final LengthUnitConverter MILLIMETERS = new LengthUnitConverter(1, 0, "mm");
	public static final LengthUnitConverter CENTIMETERS = new LengthUnitConverter(0.1, 0, "cm");
	public static final LengthUnitConverter METERS = new LengthUnitConverter(0.001, 0, "m");
	/**
	 * Coefficients convert from millimetres: 254 mm × (1/25.4) = 10 in.
	 */
	public static final LengthUnitConverter INCHES = new LengthUnitConverter(1.0 / 25.4, 0, "in");
	public static final LengthUnitConverter FEET = new LengthUnitConverter(1.0 / 304.8, 0, "ft");

	public static LengthUnitConverter[] getConverterOptions()
	{
		return VALS;
	}

	/**
	 * This order is the one getConverterOptions returns.
	 */
	private static final LengthUnitConverter[] VALS = { METERS, MILLIMETERS, CENTIMETERS, INCHES, FEET };

	private static final LengthUnitConverter[] BY_ORDINAL = { MILLIMETERS, CENTIMETERS, METERS, INCHES, FEET };

	private Object readResolve() throws ObjectStreamException
	{
		// Replaces a deserialized copy with the shared constant so that == comparisons keep
		// working. An unknown ordinal becomes METERS.
		return ordinal < BY_ORDINAL.length ? BY_ORDINAL[ordinal] : METERS; // use 'metric'=meters if not otherwise possible
	}

	public UnitConverter getConverterByUnitName(String unitName)
	{
		for (int i = 0; i < VALS.length; i++)
		{
			// Matching uses toString(). An unknown name returns null.
			if (VALS[i].toString().equals(unitName))
			{
				return VALS[i];
			}
		}
		return null;
	}

}
