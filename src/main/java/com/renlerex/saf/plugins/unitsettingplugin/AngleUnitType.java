/*
 * Declares the angle unit type with one constant, degrees, written with a space and the degree
 * sign; its coefficient Math.PI / 180 is the factor from degrees to radians, the internal unit
 * AngleFormat converts to.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

/**
 * Basic units for angles.
 */
public class AngleUnitType
    extends UnitType
{
    private static final long serialVersionUID = 5851940475913368893L;

    public static AngleUnitType DEGREES = new AngleUnitType("UnitType.DEGREES", " " + AngleFormat.DEGREE_CHARACTER,
        Math.PI / 180, true);

    protected AngleUnitType(String referenceName, String unit, double coefficient, boolean isSIUnit)
    {
        super(referenceName, unit, coefficient, isSIUnit);
    }

    /**
     * Fetched from UnitSettingPlugin on every call, so it returns whatever angle format the plugin
     * holds at that moment.
     */
    @Override
    public UnitFormat getFormat()
    {
        return UnitSettingPlugin.getInstance().getAngleFormat();
    }
}
