/*
 * Fixed set of fraction denominators from 1 to 64 in powers of two, each with a display name that
 * also serves for lookup.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

public class FractionType
{
	public int getFraction()
	{
		return fraction;
	}
	
	@Override
	public String toString()
	{
		return fractionName;
	}
	
	/**
	 * Linear search over FRACTIONS by display name. For example, "1/8" returns FRACTION_8 and "1"
	 * returns FRACTION_NONE. An unknown name gives null, and a null name throws
	 * NullPointerException.
	 */
	public static FractionType getFractionTypeByDecimalName(final String fractionName)
	{
		for(int i = 0; i < FRACTIONS.length; i++)
		{
			if (fractionName.equals(FRACTIONS[i].toString()))
				return FRACTIONS[i];
		}
		return null;
	}
	
	private FractionType(final int fraction)
	{
		this.fraction = fraction;
		// A denominator of 1 means whole units, so it is named "1" rather than "1/1".
		if (fraction == 1)
			fractionName = String.valueOf('1');
		else
			fractionName = "1/"+Integer.toString(fraction);
	}
	
	/**
	 * The 16 is always overwritten by the constructor before use.
	 */
	private int fraction = 16;
	private String fractionName = null;
	
	public static final FractionType FRACTION_NONE = new FractionType(1);
	public static final FractionType FRACTION_2  = new FractionType(2);
	public static final FractionType FRACTION_4  = new FractionType(4);
	public static final FractionType FRACTION_8  = new FractionType(8);
	public static final FractionType FRACTION_16 = new FractionType(16);
	public static final FractionType FRACTION_32 = new FractionType(32);
	public static final FractionType FRACTION_64 = new FractionType(64);
	
	public static final FractionType[] FRACTIONS = { FRACTION_NONE, FRACTION_2, FRACTION_4, FRACTION_8, FRACTION_16, FRACTION_32, FRACTION_64 };
}
