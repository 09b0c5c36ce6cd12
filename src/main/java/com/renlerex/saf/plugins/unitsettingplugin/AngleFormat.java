package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * Class supporting parsing and formatting of angle.
 */
public class AngleFormat
    extends UnitFormat<AngleUnitType>
{
    private static final long serialVersionUID = -5515891708014252347L;

    /**
     * Default character used for unit
     */
    public static final String DEGREE_CHARACTER = "\u00b0";

    private final DecimalFormat format;

    /**
     * Never reassigned in this class. The unit-appending parse and format use the " °" suffix.
     */
    AngleUnitType unitType = AngleUnitType.DEGREES;

    /**
     * Construct format.
     * 
     * @param decimalType decimal type
     */
    public AngleFormat(DecimalType decimalType)
    {
        // Both signs get a space and a degree sign. Grouping is off, so 1000 degrees is written as
        // "1000 °" and not "1,000 °".
        format = new DecimalFormat();
        format.setPositiveSuffix(" " + DEGREE_CHARACTER);
        format.setNegativeSuffix(" " + DEGREE_CHARACTER);
        format.setGroupingUsed(false);
        setDecimals(decimalType);
        showUnit = true;
    }

    /**
     * Set number of decimals to show.
     * 
     * @param decimalType decimal type
     */
    public void setDecimals(DecimalType decimalType)
    {
        format.setMaximumFractionDigits(decimalType.getDecimals());
        format.setMinimumFractionDigits(decimalType.getDecimals());
        // With DECIMAL_0 the separator is hidden, so the output reads "90 °" and not "90. °".
        format.setDecimalSeparatorAlwaysShown(decimalType.getDecimals() > 0);
        showUnit = true;
        this.decimalType = decimalType;
    }

    /**
     * Format internal angle value.
     * 
     * @param number angle value in internal units
     * @param toAppendTo string buffer to append result to
     * @param pos field position
     * @return string buffer
     */
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
    {
        double external = getExternalValue(number);
        return format.format(external, toAppendTo, pos);
    }

    /**
     * Parse external string to internal angle value.
     * 
     * @param source value string
     * @param parsePosition parse position
     * @return internal angle value
     */
    public Number parse(String source, ParsePosition parsePosition)
    {
        // Empty or whitespace-only input returns 0 rad.
        double result = 0;
        source = source.trim();
        if (source.length() > 0)
        {
            try
            {
                // When source lacks the " °" suffix, DecimalFormat.parse returns null. The
                // NullPointerException from doubleValue then leads to the retry below.
                result = format.parse(source, parsePosition).doubleValue();
            }
            catch (Exception e)
            {
                // A bare trailing "°" is removed, so "90°" and "90" are both retried as "90 °".
                if (source.endsWith(DEGREE_CHARACTER))
                {
                    source = source.substring(0, source.length() - 1);
                    source = source.trim();
                }
                Number number = format.parse(source + " " + DEGREE_CHARACTER, parsePosition);
                // If the retry also fails, result stays 0.
                if (number != null)
                {
                    result = number.doubleValue();
                }
            }
        }

        // Parsed degrees become radians, so "180 °" returns Math.PI.
        double internal = getInternalValue(result);
        return new Double(internal);
    }

    /**
     * Format internal angle value.
     * 
     * @param number angle value in internal units
     * @param toAppendTo string buffer to append result to
     * @param pos field position
     * @return string buffer
     */
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
    {
        double external = getExternalValue(number);
        return format.format(external, toAppendTo, pos);
    }

    /**
     * Method to convert degree angle value to internal value in radians. Internal units are rad.
     * 
     * @param degress angle in degrees
     * @return internal angle value
     */
    public static double getInternalValue(double degress)
    {
        return Math.toRadians(degress);
    }

    /**
     * Method which converts internal units in radians back to degrees.
     * 
     * @param radians internal angle value in radians
     * @return external angle value in degrees
     */
    public static double getExternalValue(double radians)
    {
        return Math.toDegrees(radians);
    }

    @Override
    public DecimalType getDecimalType()
    {
        // Falls back to DECIMAL_0 and stores it for later calls.
        if (decimalType == null)
        {
            decimalType = DecimalType.DECIMAL_0;
        }
        return decimalType;
    }

    @Override
    public FractionType getFractionType()
    {
        // Angles have no fraction type, so this always returns null.
        return null;
    }

    @Override
    public AngleUnitType getUnitType()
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
            result = ValueWithUnitCompiler.parseAngle(source);
        }
        catch (Exception e)
        {
            // Input without a unit is retried with " °" appended, so "45" is read as "45 °". If
            // the second attempt fails, its exception propagates.
            result = ValueWithUnitCompiler.parseAngle(source + unitType.getUnit());
        }
        return new Double(result);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        // Only Double values are written. Any other object leaves the buffer unchanged.
        if (obj instanceof Double)
        {
            double internalValue = ((Double)obj).doubleValue();
            appendNumberWithUnit(internalValue, unitType, toAppendTo);
        }
        return toAppendTo;
    }

}
