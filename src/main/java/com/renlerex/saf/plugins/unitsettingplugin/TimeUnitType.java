/*
 * Time unit type with no predefined units and no format of its own.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

/**
 * 
 * Second (s), time.
 * 
 */
public final class TimeUnitType extends UnitType {
	/**
	 * Numbers instances of this class from 0 in construction order.
	 */
	private final int index = currentIndex++;
	private static int currentIndex = 0;
	
	private static final long serialVersionUID = 6098617500803133822L;
	
	protected TimeUnitType(final String referenceName, final String unit, final double coefficient, final boolean isSIUnit)
	{
		super(referenceName, unit, coefficient, isSIUnit);
	}
	
	@Override
	public UnitFormat getFormat()
	{
		// No format is defined, so this returns null.
		return null;
	}
}
