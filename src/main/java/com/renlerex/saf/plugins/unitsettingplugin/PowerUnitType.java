/*
 * Power unit type with no predefined units and no format of its own.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

/**
 * 
 * Watt (W), power, i.e.&nbsp;energy flow per time unit.
 * 
 */
public final class PowerUnitType extends UnitType
{
	/**
	 * Numbers instances of this class from 0 in construction order, counted separately for this
	 * class.
	 */
	private final int index = currentIndex++;
	private static int currentIndex = 0;
	
	private static final long serialVersionUID = 2276082544269871366L;
	
	protected PowerUnitType(final String referenceName, final String unit, final double coefficient, final boolean isSIUnit)
	{
		super(referenceName, unit, coefficient, isSIUnit);
	}
	
	@Override
	public UnitFormat getFormat()
	{
		// Callers receive null and must handle the missing format.
		return null;
	}
}
