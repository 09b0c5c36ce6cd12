/*
 * Temperature unit type with no predefined units and no format of its own.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

/**
 * 
 * Kelvin (K), thermodynamic temperature.
 * 
 */
public final class TemperatureUnitType extends UnitType
{
	/**
	 * Numbers instances of this class from 0 in construction order, counted separately for this
	 * class.
	 */
	private final int index = currentIndex++;
	private static int currentIndex = 0;
	
	private static final long serialVersionUID = -7179396038639213396L;
	
	protected TemperatureUnitType(final String referenceName, final String unit, final double coefficient, final boolean isSIUnit)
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
