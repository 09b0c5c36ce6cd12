package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Base class for objects for parsing and formatting numeric values with units.
 * Any units used as arguments are required to be of type <em>T</em>. Values are
 * returned in internal units.
 */
public abstract class UnitFormat<T extends UnitType> extends Format
{
    private static final long serialVersionUID = -8239362471788686740L;

    /** Number format used to format integers. */
    private static final DecimalFormat integerFormat = new DecimalFormat();

    /** Number format used to format numbers with decimals. */
    private static final DecimalFormat decimalFormat = new DecimalFormat();

    static {
        // Used only for whole numbers in fraction output (integer part, numerator and
        // denominator), so no fraction digits are ever printed.
        integerFormat.setMinimumFractionDigits(0);
        integerFormat.setMaximumFractionDigits(0);
        integerFormat.setDecimalSeparatorAlwaysShown(false);

        // The fraction digits are not fixed here: appendDecimalNumber sets them before every
        // format call, under a lock on this object.
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
    }

    /**
     * When true, appendNumberWithUnit writes the unit symbol straight after the number.
     */
    protected boolean showUnit;


    /** Type of the decimals format. */
    protected DecimalType decimalType = null;

    /** Type of the fractions format. */
    protected FractionType fractionType = null;


    public abstract DecimalType getDecimalType();

    public abstract FractionType getFractionType();

    public abstract T getUnitType();


    /**
     * Sets the type of the decimals format.
     * <p>
     * If a <code>null</code> value is given for the type, no action will be
     * taken.
     */
    public void setDecimalType(DecimalType type)
    {
        // Set the decimals type.
        if (type != null) {
            // A null type is ignored, so the previous type stays in effect.
            decimalType = type;
        }
    }

    /**
     * Sets the type of the fractions format.
     * <p>
     * If a <code>null</code> value is given for the type, no action will be
     * taken.
     */
    public void setFractionType(FractionType type)
    {
        // Set the fractions type.
        if (type != null) {
            fractionType = type;
        }
    }


    /**
     * Returns the internal value rounded as the external value, with the
     * current unit type.
     */
    public double getRoundedInternalValue(double intValue)
    {
        // Rounds with the unit type this format currently uses.
        return getRoundedInternalValue(intValue, getUnitType());
    }

    /** Returns the internal value rounded as the external value. */
    public double getRoundedInternalValue(double intValue, UnitType type)
    {
        // The decimal count refers to the larger unit (meter or cubic meter). Millimeters and
        // liters are three orders of magnitude smaller, so they get three fewer decimals. For
        // example, 5 decimals become 2, and any count below 3 gives whole millimeters or liters.
        int decimals = getDecimalType().getDecimals();

        // Check the unit type. LengthUnits and VolumeUnits have a common
        // metric-imperial unit that, if given with that unit type, means that
        // the value is formatted to one of the actual units depending on its
        // magnitude.
        if (type == LengthUnitType.METER_OR_MILLIMETER) {
            // Values of absolute magnitude >= 1 m are formatted to meters,
            // otherwise to millimeters.
            if (Math.abs(intValue) >= 1000.0) {
                type = LengthUnitType.METER;
            }
            else {
                type = LengthUnitType.MILLIMETER;
                decimals = (decimals < 3 ? 0 : decimals - 3);
            }
        }
        else if (type == VolumeUnitType.CUBIC_METER_OR_LITER) {
            // Values of absolute magnitude >= 1 cubic meter are formatted to
            // cubic meters, otherwise to liters.
            if (Math.abs(intValue) >= 1.0) {
                type = VolumeUnitType.CUBIC_METER;
            }
            else {
                type = VolumeUnitType.LITER;
                decimals = (decimals < 3 ? 0 : decimals - 3);
            }
        }

        // If the specified unit type is an integer type, use no decimals.
        if (type.isInteger()) {
            decimals = 0;
        }

        // Calculate the external value and round it with the given parameters.
        double extDouble = type.getExternalValue(intValue);
        // Rounds half up: floor(x * 10^d + 0.5) / 10^d. With 2 decimals, 1.236 gives floor(124.1)
        // / 100 = 1.24. Negative halves round toward positive infinity, so -1.5 with 0 decimals
        // gives -1.
        double floatOrder = (decimals > 0 ? Math.pow(10.0, decimals) : 1.0);
        double rounded = Math.floor(floatOrder * extDouble + 0.5) / floatOrder;
        // The rounded value goes back into internal units so callers can compare it with unrounded
        // internal values.
        return type.getInternalValue(rounded);
    }


    /** Formats the internal value with the given unit type. */
    protected double getFormatValue(double intValue, UnitType type)
    {
        // Format to a temporary string buffer.
        StringBuffer buffer3 = new StringBuffer();
        // Only the returned value is used. The text left in buffer3 is thrown away, and the value
        // equals what would have been displayed.
        return appendNumberWithUnit(intValue, type, buffer3);
    }


    /** Appends a number with the specified unit to the given string buffer. */
    protected final double appendNumberWithUnit(
            double intValue, UnitType type, StringBuffer buffer)
    {
        // Format the number to the string buffer.
        double result = appendNumber(intValue, type, buffer);

        // If units should be shown, append the unit to the string buffer.
        if (showUnit) {
            // Check the unit type. Length and volume units have common
            // metric-imperial units that, if given with type, means that the
            // value is formatted either to meters/cubic meters or to millimeters/liters
            // depending on its magnitude.
            if (type == LengthUnitType.METER_OR_MILLIMETER) {
                // Values of absolute magnitude >= 1 m are formatted to meters,
                // otherwise to millimeters.
                if (Math.abs(intValue) >= 1000.0) {
                    // These thresholds must match appendDecimalNumber, or the unit symbol would
                    // not agree with the number printed before it.
                    buffer.append(LengthUnitType.METER.getUnit());
                }
                else {
                    buffer.append(LengthUnitType.MILLIMETER.getUnit());
                }
            }
            else if (type == VolumeUnitType.CUBIC_METER_OR_LITER) {
                // Values of absolute magnitude >= 1 cubic meter are formatted
                // to cubic meters, otherwise to liters.
                if (Math.abs(intValue) >= 1.0) {
                    buffer.append(VolumeUnitType.CUBIC_METER.getUnit());
                }
                else {
                    buffer.append(VolumeUnitType.LITER.getUnit());
                }
            }
            else {
                // Append unit symbol.
                buffer.append(type.getUnit());
            }
        }

        return result;
    }


    /**
     * Appends a number with the specified unit to the given string buffer.
     * The unit symbol itself is not appended to the string buffer.
     */
    protected final double appendNumber(
            double intValue, UnitType type, StringBuffer buffer)
    {
        // Check if the given value is negative. If so, append the
        // sign to the string buffer later if formatted value is non-zero.
        boolean negative = (intValue < 0.0);
        // Helpers get a non-negative value. The sign is added afterwards only if the formatted
        // value is non-zero, so -0.001 rounded to 0 prints "0", not "-0".
        intValue = Math.abs(intValue);

        // The start of this number in the buffer. The buffer may already hold text, and the minus
        // sign has to go in front of this number only.
        int sbIndex = buffer.length();
        double result = 0.0;

        // Check if the unit uses decimals or fractions.
        if (type.isDecimal()) {
            // Format to decimals.
            result = appendDecimalNumber(intValue, type, buffer);
        }
        else {
            // Format to fractions.
            result = appendFractionalNumber(intValue, type, buffer);
        }

        // If the result is non-zero and the value was negative, insert
        // the sign in front of the number. Also reverse the result.
        if (result > 0.0 && negative) {
            buffer.insert(sbIndex, '-');
            // The returned value keeps the sign of the input, like the text does.
            result = -result;
        }

        return result;
    }


    /**
     * Appends a decimal number with the specified unit to the given
     * string buffer. The unit symbol itself is not appended to the string
     * buffer.
     */
    protected final synchronized double appendDecimalNumber(
            double intValue, UnitType type, StringBuffer buffer)
    {
        // Get the number of decimals to be used.
        int decimals = getDecimalType().getDecimals();

        // Check the unit type. Length and volume units have common
        // metric-imperial units that, if given with type, means that decimal
        // formatting will use whichever units suit the magnitude better, and
        // that no unit labels should be applied as part of the formatted
        // result.
        if (type == LengthUnitType.METER_OR_MILLIMETER) {
            // Values of absolute magnitude >= 1 m are formatted to meters,
            // otherwise to millimeters.
            if (Math.abs(intValue) >= 1000.0) {
                type = LengthUnitType.METER;
            }
            else {
                type = LengthUnitType.MILLIMETER;
                decimals = (decimals < 3 ? 0 : decimals - 3);
            }
        }
        else if (type == VolumeUnitType.CUBIC_METER_OR_LITER) {
            // Values of absolute magnitude >= 1 cubic meter are formatted to
            // cubic meters, otherwise to liters.
            if (Math.abs(intValue) >= 1.0) {
                type = VolumeUnitType.CUBIC_METER;
            }
            else {
                type = VolumeUnitType.LITER;
                decimals = (decimals < 3 ? 0 : decimals - 3);
            }
        }

        // If the specified unit type is an integer type, use no decimals.
        if (type.isInteger()) {
            decimals = 0;
        }

        // Parse the internal double to the external double with the given unit type.
        double result = 0.0;
        double extDouble = type.getExternalValue(intValue);

        // Format to the string buffer with desired number of decimals.
        synchronized (decimalFormat) {
            // decimalFormat is static and shared by all instances, while the method lock covers
            // only this instance. Setting the digits, formatting and parsing must therefore all
            // happen under this lock. Making the minimum equal to the maximum prints exactly that
            // many decimals: with 2 decimals, 1.5 becomes "1.50".
            decimalFormat.setMinimumFractionDigits(decimals);
            decimalFormat.setMaximumFractionDigits(decimals);
            String s = decimalFormat.format(extDouble);
            buffer.append(s);

            // Parse the number back to a double for return.
            try {
                // Parsing the printed text back gives the value exactly as displayed. If parsing
                // fails, the result stays 0.0, so appendNumber adds no minus sign.
                Number num = decimalFormat.parse(s);
                result = type.getInternalValue(num.doubleValue());
            }
            catch (java.text.ParseException pe) {
                pe.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Appends a fractional number with the specified unit to the given
     * string buffer. The unit symbol itself is not appended to the string
     * buffer.
     */
    protected final synchronized double appendFractionalNumber(
            double intValue, UnitType type, StringBuffer buffer)
    {
        // Prevent formatting of negative zero.
        if (Math.abs(intValue) == 0.0) {
            // -0.0 == 0.0 is true, and abs turns -0.0 into +0.0, so no "-0" appears.
            intValue = Math.abs(intValue);
        }

        // Check if the given value is negative. If so, append the
        // sign to the string buffer later if formatted value is non-zero.
        boolean negative = (intValue < 0.0);
        intValue = Math.abs(intValue);

        // Parse the internal double to the external double with the given unit type.
        double extDouble = type.getExternalValue(intValue);

        // Parse and round the number to the natural numbers and to the
        // nearest fraction.
        double integers = Math.floor(extDouble); // Truncate
        int denominator = getFractionType().getFraction();
        // Rounds to the nearest 1/denominator. With a denominator of 16, 2.47 gives integers 2 and
        // numerator round(7.52) = 8, which is 8/16.
        int numerator = (int) Math.round((extDouble - integers) * denominator);

        // Normalize the fraction.
        if (numerator < denominator) {
            // Only common factors of 2 are removed, so 8/16 becomes 1/2. The numerator >= 1 test
            // keeps a zero numerator from shrinking the denominator.
            while (numerator >= 1 && numerator % 2 == 0 && denominator % 2 == 0) {
                numerator /= 2;
                denominator /= 2;
            }
        }
        else if (numerator == denominator) {
            // Rounding can reach a whole unit. With a denominator of 16, 2.97 gives 16/16, which
            // carries over to 3 with no fraction.
            integers += 1.0;
            numerator = 0;
        }

        // Calculate resulting number in external units and return that
        // value. Then parse formatted value back to internal value.
        double result = type.getInternalValue(integers +
                ((double) numerator / (double) denominator));
        if (result == 0.0) {
            // The value rounded to zero, so the sign is dropped.
            negative = false;
        }

        // If the result value is negative, append the minus sign.
        if (negative) {
            buffer.append("-");
        }

        synchronized (integerFormat) {
            // If the numerator is zero, use only the integers (whole feet).
            if (numerator == 0) {
                buffer.append(integerFormat.format(integers));
            }
            else {
                // If the number of integers is greater than zero, append
                // the whole feet first followed by a space.
                if (Math.abs(integers) > 0.0) {
                    // A value below one whole unit prints as "1/2", without a leading "0 ".
                    buffer.append(integerFormat.format(integers));
                    buffer.append(" ");
                }

                // Append the numerator.
                buffer.append(integerFormat.format(numerator));

                // Add a slash.
                buffer.append("/");

                // Append the denominator.
                buffer.append(integerFormat.format(denominator));
            }
        }

        return (negative ? -result : result);
    }


    /**
     * Formats a value as whole type1 units plus a remainder in type2, for example feet plus
     * inches. Both parts carry their own unit symbols and are joined by separator.
     */
    protected final synchronized double appendUnitPlusUnit(double intValue,
            UnitType type1, UnitType type2, String separator, StringBuffer buffer)
    {
        // Prevent formatting of negative zero.
        if (Math.abs(intValue) == 0.0) {
            intValue = Math.abs(intValue);
        }

        // Check whether the given value is negative. If so, append the
        // sign to the string buffer if formatted value is non-zero.
        boolean negative = (intValue < 0.0);
        intValue = Math.abs(intValue);

        // Parse the internal value to the external value with the first unit type.
        // The first unit is separated to integers and the decimals are parsed
        // as the second unit.
        double extDouble = Math.floor(type1.getExternalValue(intValue));
        double intInt1 = type1.getInternalValue(extDouble);
        double intValue2 = intValue - intInt1;

        // Append both values and the unit symbol to temporary string buffers.
        StringBuffer buffer1 = new StringBuffer();
        StringBuffer buffer2 = new StringBuffer();
        double intVal2 = appendNumberWithUnit(intValue2, type2, buffer2);

        // If the value of the second unit type is 1, the value should be
        // added to the first unit instead.
        double oneInt1 = type1.getInternalValue(1.0);
        // If the remainder rounds up to one full type1 unit (within 0.0001 internal units), it is
        // carried into the first part. This prints "6" instead of "5" plus a full unit of type2.
        if (Math.abs(oneInt1 - intVal2) < 0.0001) {
            intInt1 += oneInt1;
            intVal2 = 0.0;
        }

        // Finally append the number and the unit symbol to the first
        // string buffer.
        double intVal1 = appendNumberWithUnit(intInt1, type1, buffer1);

        // Check if the resulting value is zero.
        double result = intVal1 + intVal2;
        if (result == 0.0) {
            negative = false;
        }

        if (negative) {
            buffer.append("-");
        }

        // A part that is zero is left out. When both parts are zero, buffer1 supplies the "0" with
        // its unit.
        if (intVal2 == 0.0) {
            buffer.append(buffer1);
        }
        else if (intVal1 == 0.0) {
            buffer.append(buffer2);
        }
        else {
            buffer.append(buffer1).append(separator).append(buffer2);
        }

        return (negative ? -result : result);
    }


    /** Parses the given string to an object. */
    @Override
    public Object parseObject(String source, ParsePosition pos)
    {
        // Any failure returns null and leaves pos unchanged, which Format.parseObject(String)
        // reports as a ParseException. On success, the whole string counts as consumed.
        try {
            // Parse the string to a double.
            Double result = parse(source);

            // Set the parse position to indicate successful parse.
            pos.setIndex(source.length());

            return result;
        }
        catch (Exception e) {
            // Failed to parse the string, do nothing.
            return null;
        }
    }


    /** Parses the given string to a value. */
    public abstract Double parse(String source) throws Exception;


    /** Formats the given value. */
    public String format(double value)
    {
        // Boxes the value and routes it through Format.format(Object), which calls the subclass's
        // format(Object, StringBuffer, FieldPosition).
        return format(new Double(value));
    }
}
