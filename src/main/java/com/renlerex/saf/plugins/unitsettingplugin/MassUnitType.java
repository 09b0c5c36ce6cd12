/*
 * Mass unit type with no predefined units and no format of its own.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

/**
 * 
 * Kilogram (kg), mass.
 * 
 */
public final class MassUnitType extends UnitType
{
	/**
	 * Numbers instances of this class from 0 in construction order.
	 */
	private final int index = currentIndex++;
	private static int currentIndex = 0;
	
	private static final long serialVersionUID = 860766272533083880L;
	
	protected MassUnitType(final String referenceName, final String unit, final double coefficient, final boolean isSIUnit)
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
