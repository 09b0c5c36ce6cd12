package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.FieldPosition;

/**
 * Class supporting parsing and formatting of area.
 */
public class AreaFormat
    extends UnitFormat<AreaUnitType>
{
    private static final long serialVersionUID = 1881169961032589501L;

    private AreaUnitType unitType;

    /**
     * Constructor, which uses decimal values of the UnitSettingPlugin.
     * 
     * @param unitType area unit type
     * @param showUnit flag determining if suffix is written
     */
    public AreaFormat(AreaUnitType unitType, boolean showUnit)
    {
        // Decimal and fraction types are left null, so their getters follow the plugin's shared
        // area format.
        this.unitType = unitType;
        this.showUnit = showUnit;
    }

    /**
     * Constructor, which specifies number of decimals to show and fraction
     * 
     * @param unitType area unit type
     * @param showUnit flag determining if suffix is written
     * @param decimalType decimal type
     * @param fractionType fraction type
     */
    AreaFormat(AreaUnitType unitType, boolean showUnit, DecimalType decimalType, FractionType fractionType)
    {
        this.unitType = unitType;
        this.showUnit = showUnit;
        this.decimalType = decimalType;
        this.fractionType = fractionType;
    }

    /**
     * Constructor, which specifies number of decimals to show.
     * 
     * @param unitType area unit type
     * @param showUnit flag determining if suffix is written
     * @param decimalType decimal type
     */
    public AreaFormat(AreaUnitType unitType, boolean showUnit, DecimalType decimalType)
    {
        this.unitType = unitType;
        this.showUnit = showUnit;
        this.decimalType = decimalType;
    }

    /**
     * Constructor, which specifies which unit is used in the result and fraction.
     * 
     * @param unitType area unit type
     * @param showUnit flag determining if suffix is written
     * @param fractionType fraction type
     */
    public AreaFormat(AreaUnitType unitType, boolean showUnit, FractionType fractionType)
    {
        this.unitType = unitType;
        this.showUnit = showUnit;
        this.fractionType = fractionType;
    }

    @Override
    public DecimalType getDecimalType()
    {
        // A null decimal type follows the plugin's shared area format. Later changes to that
        // setting therefore apply here too.
        if (decimalType == null)
        {
            return UnitSettingPlugin.getInstance().getAreaFormat().getDecimalType();
        }
        return decimalType;
    }

    @Override
    public FractionType getFractionType()
    {
        // Like the decimal type, a null fraction type follows the shared area format.
        if (fractionType == null)
        {
            return UnitSettingPlugin.getInstance().getAreaFormat().getFractionType();
        }
        return fractionType;
    }

    /**
     * Change default unit type
     * 
     * @param unitType area unit type
     */
    public void setUnitType(AreaUnitType unitType)
    {
        // A null argument is ignored and the current unit is kept.
        if (unitType != null)
            this.unitType = unitType;
    }

    @Override
    public AreaUnitType getUnitType()
    {
        return unitType;
    }

    @Override
    public Double parse(String source)
        throws Exception
    {
        double result = 0;
        try
        {
            result = ValueWithUnitCompiler.parseArea(source);
        }
        catch (Exception e)
        {
            // Input without a unit is retried with this format's suffix. For example, "12" is read
            // as "12 m2" when the unit is SQUARE_METER. If the retry fails, its exception
            // propagates.
            result = ValueWithUnitCompiler.parseArea(source + unitType.getUnit());
        }
        return new Double(result);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        if (obj instanceof Double)
        {
            double internalValue = ((Double)obj).doubleValue();
            // Only Double values are written. Any other object leaves the buffer unchanged.
            appendNumberWithUnit(internalValue, unitType, toAppendTo);
        }
        return toAppendTo;
    }

    /**
     * This method converts internal value e.g. square meters to external area value
     * 
     * @param internalValue internal value in square meters
     * @return external area value e.g. square feet
     */
    public double getFormatValue(double internalValue)
    {
        return getFormatValue(internalValue, unitType);
    }
}
