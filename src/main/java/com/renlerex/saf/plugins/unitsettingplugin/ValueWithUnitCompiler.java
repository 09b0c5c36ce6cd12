/*
 * Each public method passes its own unit table to one shared parser. The parser loops over the
 * text, matching a number and then a unit name, converting each part through that unit and adding
 * it to a running total. The regular expression and separators are built again on each call from
 * the default locale.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a length, area, volume or angle typed with its unit into internal units (millimetres,
 * square metres, cubic metres, radians). A value may have several parts that are added, as in
 * 5'-3 1/2" or 1 m 20 cm; a leading minus negates the whole value. Numbers use the decimal and
 * grouping separators of the default locale and may be fractions (1/2, 3 1/2). A part without a
 * unit is an error, so the formats retry with their own unit appended.
 */
public final class ValueWithUnitCompiler
{
    /**
     * The apostrophe and double quote give feet and inches, as in 5'-3"; a name that ends in such
     * a symbol needs no word boundary after it.
     */
    private static final Object[][] LENGTH_UNITS = { { "mm", LengthUnitType.MILLIMETER },
        { "cm", LengthUnitType.CENTIMETER }, { "km", LengthUnitType.KILOMETER }, { "mi", LengthUnitType.MILE },
        { "m", LengthUnitType.METER }, { "yd", LengthUnitType.DECIMAL_YARDS }, { "ft", LengthUnitType.DECIMAL_FEET },
        { "'", LengthUnitType.DECIMAL_FEET }, { "in", LengthUnitType.DECIMAL_INCHES },
        { "\"", LengthUnitType.DECIMAL_INCHES } };

    /**
     * Multi-word names such as sq ft match only with exactly one space between the words.
     */
    private static final Object[][] AREA_UNITS = { { "mm2", AreaUnitType.SQUARE_MILLIMETER },
        { "cm2", AreaUnitType.SQUARE_CENTIMETER }, { "m2", AreaUnitType.SQUARE_METER },
        { "sq ft", AreaUnitType.SQUARE_FEET }, { "sq in", AreaUnitType.SQUARE_INCHES },
        { "sq yd", AreaUnitType.SQUARE_YARD } };

    private static final Object[][] VOLUME_UNITS = { { "mm3", VolumeUnitType.CUBIC_MILLIMETER },
        { "cm3", VolumeUnitType.CUBIC_CENTIMETER }, { "m3", VolumeUnitType.CUBIC_METER },
        { "l", VolumeUnitType.LITER }, { "gal", VolumeUnitType.GALLON }, { "cu ft", VolumeUnitType.CUBIC_FEET },
        { "cu in", VolumeUnitType.CUBIC_INCHES }, { "cu yd", VolumeUnitType.CUBIC_YARD } };

    /**
     * Angles are recognized only in degrees, marked by the degree character itself.
     */
    private static final Object[][] ANGLE_UNITS = { { AngleFormat.DEGREE_CHARACTER, AngleUnitType.DEGREES } };

    private ValueWithUnitCompiler()
    {
    }

    public static double parseLength(String source) throws ParseException
    {
        return parse(source, LENGTH_UNITS);
    }

    public static double parseArea(String source) throws ParseException
    {
        return parse(source, AREA_UNITS);
    }

    public static double parseVolume(String source) throws ParseException
    {
        return parse(source, VOLUME_UNITS);
    }

    public static double parseAngle(String source) throws ParseException
    {
        return parse(source, ANGLE_UNITS);
    }

    private static double parse(String source, Object[][] units) throws ParseException
    {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // The separators are quoted because a locale may use characters such as '.' that are regex
        // metacharacters.
        String grouping = Pattern.quote(String.valueOf(symbols.getGroupingSeparator()));
        // In the pattern, the lookahead (?!\d+/) keeps the decimal branch from taking the 1 of
        // 1/2, so a bare fraction falls through to the last alternative.
        String decimal = Pattern.quote(String.valueOf(symbols.getDecimalSeparator()));
        // decimal number, optionally followed by a fraction (3 1/2), or a fraction alone
        Pattern number = Pattern.compile("(?!\\d+/)(\\d+(?:" + grouping + "\\d{3})*(?:" + decimal + "\\d*)?|" + decimal
            + "\\d+)(?:\\s+(\\d+)/(\\d+))?|(\\d+)/(\\d+)");

        String text = source.trim();
        // A minus is honoured only at the very start and negates the whole total: -1 m 20 cm gives
        // -(1000 + 200) = -1200.
        boolean negative = text.startsWith("-");
        int pos = negative ? 1 : 0;
        double total = 0.0;
        boolean first = true;
        while (true) {
            pos = skipSpaces(text, pos);
            // The first pass never stops here, so empty input or a lone minus fails with no number
            // at offset 0 or 1.
            if (pos == text.length() && !first) {
                break;
            }
            // A minus between later parts is skipped and does not subtract: 5'-3" is 5 ft plus 3
            // in.
            if (!first && text.charAt(pos) == '-') {
                pos = skipSpaces(text, pos + 1);
            }
            // region with lookingAt anchors the match at pos, so nothing may be skipped before the
            // number.
            Matcher m = number.matcher(text).region(pos, text.length());
            if (!m.lookingAt()) {
                throw new ParseException(source, pos);
            }
            double value;
            // Groups 1 to 3 are a decimal number with an optional fraction, and groups 4 and 5 a
            // fraction alone. With US symbols, 1,234.5 becomes 1234.5 once the grouping commas are
            // dropped and the decimal separator is turned into a dot for parseDouble; 3 1/2 gives
            // 3 + 0.5 = 3.5.
            if (m.group(1) != null) {
                value = Double.parseDouble(m.group(1).replace(String.valueOf(symbols.getGroupingSeparator()), "")
                    .replace(symbols.getDecimalSeparator(), '.'));
                if (m.group(2) != null) {
                    value += fraction(m.group(2), m.group(3), source, pos);
                }
            } else {
                value = fraction(m.group(4), m.group(5), source, pos);
            }
            pos = skipSpaces(text, m.end());
            UnitType unit = null;
            // The first table entry that fits wins, compared without case. A name ending in a
            // letter or digit must not be followed by one, so 3 mile is rejected instead of being
            // read as 3 mi followed by le.
            for (Object[] entry : units) {
                String name = (String) entry[0];
                int end = pos + name.length();
                if (text.regionMatches(true, pos, name, 0, name.length())
                    && (end == text.length() || !Character.isLetterOrDigit(name.charAt(name.length() - 1))
                        || !Character.isLetterOrDigit(text.charAt(end)))) {
                    unit = (UnitType) entry[1];
                    pos = end;
                    break;
                }
            }
            if (unit == null) {
                // pos points at the text that is not a known unit and becomes the exception's
                // error offset.
                throw new ParseException(source, pos);
            }
            // Each part is converted before it is added, so parts in different units sum
            // correctly: 1 m 20 cm is 1000 + 200 = 1200 mm.
            total += unit.getInternalValue(value);
            first = false;
        }
        return negative ? -total : total;
    }

    private static double fraction(String numerator, String denominator, String source, int pos)
        throws ParseException
    {
        double d = Double.parseDouble(denominator);
        // A zero denominator is rejected rather than giving an infinite or NaN value.
        if (d == 0.0) {
            throw new ParseException(source, pos);
        }
        return Double.parseDouble(numerator) / d;
    }

    private static int skipSpaces(String text, int pos)
    {
        // Character.isWhitespace also skips tabs and line breaks, but not a no-break space.
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos;
    }
}
