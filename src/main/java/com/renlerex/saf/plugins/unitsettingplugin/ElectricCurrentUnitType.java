package com.renlerex.saf.plugins.unitsettingplugin;

/**
 * Unit type for electric current.
 */
public final class ElectricCurrentUnitType
    extends UnitType
{
    private static final long serialVersionUID = -106526440245293652L;
    /**
     * Counts constructions within this class only, separately from other unit types' counters.
     */
    private final int index;
    private static int currentIndex = 0;

    /**
     * Constructor.
     * 
     * @param referenceName the key to get a translation for the unit.
     * @param unit the name of the unit.
     * @param coefficient the scaling coefficient for the unit.
     * @param isSIUnit whether the unit is an SI unit or not.
     */
    private ElectricCurrentUnitType(String referenceName, String unit, double coefficient,
        boolean isSIUnit)
    {
        // The constructor is private and the class is final, so only this class can create
        // instances.
        super(referenceName, unit, coefficient, isSIUnit);
        this.index = currentIndex++;
    }

    @Override
    public UnitFormat getFormat()
    {
        // There is no format for this unit type, so callers always receive null.
        return null;
    }

}
