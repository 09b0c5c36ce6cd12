/*
 * Luminous-flux unit type with no predefined units and no format of its own.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

/**
 * 
 * Lumen (lm), luminous intensity times solid angle (cd.sr).
 * 
 */
public final class LuminousFluxUnitType extends UnitType {
	/**
	 * Numbers instances of this class from 0 in construction order, with a counter separate from
	 * every other unit type's.
	 */
	private final int index = currentIndex++;
	private static int currentIndex = 0;
	
	private static final long serialVersionUID = -1003500470909577782L;
	
	protected LuminousFluxUnitType(final String referenceName, final String unit, final double coefficient, final boolean isSIUnit)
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
