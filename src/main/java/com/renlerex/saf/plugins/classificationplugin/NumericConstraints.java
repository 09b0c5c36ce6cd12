package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;

import java.text.Format;
import java.text.ParseException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Numeric constraint model handling equations like ">=1mm < 100mm" or "<= 0m". Special values for
 * text fields in parameter Classification Dialog.
 */
public final class NumericConstraints
{

    private static final String VALUE_STRING = "X";

    /**
     * Cache of parsed constraints, keyed by quantity type and trimmed input text. Only successful parses
     * are stored, and cached instances are returned to every caller as they are.
     */
    private static final HashMap<String, NumericConstraints> STRING_CONSTRAINT_MAP
        = new HashMap<String, NumericConstraints>(51);

    private final Operators operator1;
    private final Operators operator2;
    private final Number value1;
    private final Number value2;

    private static final Pattern PATTERN_OP_N;
    private static final Pattern PATTERN_X_OP_N;
    private static final Pattern PATTERN_N_OP_X_OP_N;

    static {
        final StringBuilder sb = new StringBuilder();
        // The operator group is a single-character class, so only one character of operator text
        // is captured, and getOperator receives that one character.
        for (Operators op : Operators.NUMBER_OPERATORS) {
            sb.append(op.toString());
        }
        String op = "([" + sb + "])";
        // A value runs until the next operator character, so a value can never contain one. Inner
        // spaces are kept, as in "1 mm".
        String nonOps = "([^" + sb + "]+)";
        String whiteSpaces = "\\s*";
        // Form "OP N", e.g. "<1m": group 1 is the operator and group 2 the value.
        PATTERN_OP_N = Pattern.compile(op + whiteSpaces + nonOps);
        // Form "X OP N", e.g. "X < 1m", or "N OP X" when group 3 is the placeholder "X". Otherwise
        // group 1 is the placeholder and is not checked to be "X".
        PATTERN_X_OP_N = Pattern.compile(nonOps + op + whiteSpaces + nonOps);
        // Form "N OP X OP N", e.g. "0m < X <= 5m": groups 1 and 5 are the values, groups 2 and 4
        // the operators, and group 3 is not checked.
        PATTERN_N_OP_X_OP_N = Pattern.compile(nonOps + op + nonOps + op + whiteSpaces + nonOps);
    }

    /**
     * Constructor with default constraint.
     * Has constraint X>0.
     */
    public NumericConstraints()
    {
        operator1 = Operators.GREATER;
        operator2 = null;
        value1 = new Double(0);
        value2 = null;
    }

    /**
     * Constructor with two values.
     *
     * @param o1 first operator
     * @param o2 second operator
     * @param v1 value for first operator
     * @param v2 value for second operator
     */
    public NumericConstraints(Operators o1, Operators o2, Number v1, Number v2)
    {
        operator1 = o1;
        operator2 = o2;
        value1 = v1;
        value2 = v2;
    }

    /**
     * Copy Constructor.
     *
     * @param other instance to be copied.
     */
    public NumericConstraints(NumericConstraints other)
    {
        this.operator1 = other.operator1;
        this.operator2 = other.operator2;
        this.value1 = other.value1;
        this.value2 = other.value2;
    }

    /**
     * Get first operator.
     *
     * @return operator1
     */
    public Operators getOperator1()
    {
        return operator1;
    }

    /**
     * Get second operator.
     *
     * @return operator2
     */
    public Operators getOperator2()
    {
        return operator2;
    }

    /**
     * Get first value.
     *
     * @return value1
     */
    public Number getValue1()
    {
        return value1;
    }

    /**
     * Get second value.
     *
     * @return value2
     */
    public Number getValue2()
    {
        return value2;
    }

    /**
     * Convenience method for matching a double value with an equation.
     * @param value test value
     * @param pattern rule equation
     * @param quantityType The property quantity type
     * @return true if equation returns true, false otherwise
     */
    public static boolean matches(Object value, Object pattern, Class<?> quantityType)
    {
        // A non-Number value, a non-String pattern or an unparseable pattern all give false.
        if (value instanceof Number && pattern instanceof String) {
            NumericConstraints constraint = parse((String)pattern, quantityType);
            if (constraint != null) {
                return constraint.accept((Number)value, quantityType);
            }
        }
        return false;
    }

    /**
     * Convert the constraint to a String, using a Double unit formatter.
     *
     * @return string
     */
    @Override
    public String toString()
    {
        // Formats with Double.class as the quantity type rather than the property's own type.
        return formatValue(Double.class);
    }

    /**
     * Checks that the values of this constraints object are valid in regard to the
     * operators.
     *
     * @param quantityType quantity type, used to round the values
     * @return false if an unexpected combination of operators and/or values is provided.
     */
    public boolean validate(Class<?> quantityType)
    {
        // Both values are rounded to the quantity type's precision first, so two bounds that
        // differ only beyond that precision count as equal.
        Double roundedValue1 = getRoundedDoubleValue(value1, quantityType);
        Double roundedValue2 = getRoundedDoubleValue(value2, quantityType);
        return validate(getOperator1(), getOperator2(), roundedValue1, roundedValue2);
    }

    /**
     * Checks if expected combination of values, based on the operators.
     *
     * @param operator1 first operator to check
     * @param operator2 second operator to check
     * @param roundedValue1 value, which corresponds to the first operator
     * @param roundedValue2 value, which corresponds to the second operator
     *
     * @return true if combinations of values based on operators are as expected.
     */
    private static boolean validate(Operators operator1,
                                    Operators operator2,
                                    Double roundedValue1,
                                    Double roundedValue2)
    {
        // With no operators there is nothing to constrain, so this is valid.
        if (operator1 == null && operator2 == null) {
            return true;
        }
        else if (operator1 == null || roundedValue1 == null) {
            // A single-sided constraint is valid only if its other side is complete.
            return operator2 != null && roundedValue2 != null;
        }
        else if (operator2 == null || roundedValue2 == null) {
            return operator1 != null && roundedValue1 != null;
        }
        else {
            // Equal bounds are rejected even for an inclusive pair such as AT_MOST 1 with AT_LEAST
            // 1, which definesRange alone would accept.
            if (roundedValue1.equals(roundedValue2)) {
                return false;
            }
            // EQUALS or NOT_EQUALS cannot be the first side of a two-value constraint. For the
            // second side, definesRange already rejects them.
            if (operator1 == Operators.EQUALS || operator1 == Operators.NOT_EQUALS) {
                return false;
            }
            // Two bounded values are only valid when they form a range
            return definesRange(operator1, operator2, roundedValue1, roundedValue2);
        }
    }

    /**
     * Returns the rounded double value for the given Number.
     * @param value The input value, gets converted to a double value first
     * @param quantityType The property quantity type
     * @return The rounded double value
     */
    private static Double getRoundedDoubleValue(Number value, Class<?> quantityType)
    {
        // A null value stays null, so the rounding call receives null for a missing side.
        Double doubleValue = value instanceof Number ? Double.valueOf(value.doubleValue())
                                                                                        : null;
        return UnitSettingUtils.getRoundedInternalValue(doubleValue, quantityType);
    }




    /**
     * Display numeric constraint with appropriate unit.
     * @param quantityType The property quantity type
     * @return String representation of the constraint
     */
    public String formatValue(Class<?> quantityType)
    {
        Double roundedValue1 = getRoundedDoubleValue(value1, quantityType);
        Double roundedValue2 = getRoundedDoubleValue(value2, quantityType);
        // Both sides are shown only when they form a consistent range. Otherwise only one side is
        // printed.
        if (definesRange(getOperator1(), getOperator2(), roundedValue1, roundedValue2)) {
            return formatRange(quantityType, getOperator1(), getOperator2(), roundedValue1,
                roundedValue2);
        }
        return formatWithoutRange(quantityType, getOperator1(), getOperator2(), roundedValue1,
            roundedValue2);
    }

    /**
     * Validates if given operators and values do define a range.
     *
     * Example of range: &lt; 1m &gt;0.5m
     *
     * @param operator1 first operator which corresponds to the first value
     * @param operator2 second operator which corresponds to the second value
     * @param value1 first value which corresponds to the first operator
     * @param value2 second value which corresponds to the second operator
     * @return true if two operators and two values define range, else false.
     */
    private static boolean definesRange(Operators operator1,
                                        Operators operator2,
                                        Double value1,
                                        Double value2)
    {
        // operatorN bounds valueN, read as "X operatorN valueN". Example: GREATER 0 with SMALLER 5
        // gives 0 < X < 5, which is true; GREATER 5 with SMALLER 0 is false.
        if (operator1 == null || operator2 == null || value1 == null || value2 == null) {
            return false;
        }
        else if (operator1 == Operators.GREATER) {
            if (operator2 != Operators.SMALLER && operator2 != Operators.AT_MOST) {
                 return false;
            }

            // Lower bound must lie below the upper bound
            return (value1 < value2);
        }
        else if (operator1 == Operators.SMALLER) {
            if (operator2 != Operators.GREATER && operator2 != Operators.AT_LEAST) {
                return false;
            }

            // Upper bound must lie above the lower bound
            return (value1 > value2);
        }
        else if (operator1 == Operators.AT_MOST) {
            if (operator2 == Operators.GREATER) {
                return value1 > value2;
            }
            else if (operator2 == Operators.AT_LEAST) {
                // Both bounds inclusive, so equal values still form a range
                return value1 >= value2;
            }
            return false;
        }
        else if (operator1 == Operators.AT_LEAST) {
            if (operator2 == Operators.SMALLER) {
                return value1 < value2;
            }
            else if (operator2 == Operators.AT_MOST) {
                return value1 <= value2;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns reverse operator for the given operator.
     *
     * @param operator operator to be reverted
     * @return reverted operator for the given operator
     */
    private static Operators getOppositeOperator(Operators operator)
    {
        // Mirrors the direction so "1 < X" can be rewritten as "X > 1". Operators with no
        // direction map to themselves, and any other operator gives null.
        if (operator == Operators.EQUALS) {
            return Operators.EQUALS;
        }
        if (operator == Operators.NOT_EQUALS) {
            return Operators.NOT_EQUALS;
        }

        if (operator == Operators.GREATER) {
            return Operators.SMALLER;
        }
        if (operator == Operators.AT_MOST) {
            return Operators.AT_LEAST;
        }

        if (operator == Operators.SMALLER) {
            return Operators.GREATER;
        }
        if (operator == Operators.AT_LEAST) {
            return Operators.AT_MOST;
        }

        return null;
    }

    /**
     * Formats two values and operators to string with range.
     *
     * @param quantityType quantity type to specify the range values format
     * @param operator1 operator corresponding to the first value
     * @param operator2 operator corresponding to the second value
     * @param roundedValue1 first rounded value
     * @param roundedValue2 second rounded value
     * @return string representing the range
     */
    private static String formatRange(Class<?> quantityType,
                                      Operators operator1,
                                      Operators operator2,
                                      Double roundedValue1,
                                      Double roundedValue2)
    {
        // Returns an empty string unless both operators and both values are present.
        StringBuilder buffer = new StringBuilder();
        if (operator1 != null && operator2 != null && roundedValue1 != null
            && roundedValue2 != null) {
            Format format = UnitSettingUtils.getFormatByType(quantityType);

            // Output is always "smaller op X op bigger". The smaller value's operator is flipped
            // because that value sits left of X. Example: GREATER 0 with SMALLER 5 gives "0 < X <
            // 5".
            final boolean isValueBigger = roundedValue1 > roundedValue2;
            final Double bigger = isValueBigger ? roundedValue1 : roundedValue2;
            final Operators biggerOperator = isValueBigger ? operator1 : operator2;

            final Double smaller = isValueBigger ? roundedValue2 : roundedValue1;
            final Operators smallerOperator = getOppositeOperator(isValueBigger ? operator2
                : operator1);

            buffer.append(format.format(smaller));
            buffer.append(" ");
            buffer.append(smallerOperator.toString());
            buffer.append(" ");
            buffer.append(VALUE_STRING);
            buffer.append(" ");
            buffer.append(biggerOperator.toString());
            buffer.append(" ");
            buffer.append(format.format(bigger));
        }
        return buffer.toString();
    }

    /**
     * Formats one value and operators to string.
     *
     * @param quantityType quantity type to specify the value format
     * @param operator1 first operator
     * @param operator2 second operator
     * @param roundedValue1 first rounded value which corresponds to first operator
     * @param roundedValue2 second rounded value which corresponds to second operator
     * @return string representing the value and operator
     */
    private static String formatWithoutRange(Class<?> quantityType,
                                             Operators operator1,
                                             Operators operator2,
                                             Double roundedValue1,
                                             Double roundedValue2)
    {
        Format format = UnitSettingUtils.getFormatByType(quantityType);

        StringBuilder buffer = new StringBuilder();
        // Only the first complete side is printed. Example: GREATER 5 with SMALLER 0 prints "X >
        // 5". If neither side is complete, the result is empty.
        if (operator1 != null && roundedValue1 != null) {
            buffer.append(VALUE_STRING);
            buffer.append(" ");
            buffer.append(operator1);
            buffer.append(" ");
            buffer.append(format.format(roundedValue1));
        }
        else if (operator2 != null && roundedValue2 != null) {
            buffer.append(VALUE_STRING);
            buffer.append(" ");
            buffer.append(operator2);
            buffer.append(" ");
            buffer.append(format.format(roundedValue2));
        }
        return buffer.toString();
    }



    /**
     * Attempt to parse the input string into a NumericConstraints object.
     *
     * @param str The string to parse
     * @param quantityType The quantity type the constraints correspond to
     * @return The NumericConstraints parsed from the input, or null if the parse was unsuccessful
     */
    public static NumericConstraints parse(String str, Class<?> quantityType)
    {
        // Null input or a null quantity type gives null, and nothing is cached.
        if (str == null || quantityType == null) {
            return null;
        }

        // Trim so strings with just spaces don't pass
        str = str.trim();

        if (str.isEmpty()) {
            return null;
        }

        // Attempt to parse

        Format format = UnitSettingUtils.getFormatByType(quantityType);
        // Without a format for the quantity type nothing can be parsed, so null is returned and
        // nothing is cached.
        if (format == null) {
            return null;
        }

        // The cache is keyed by quantity type as well, since format and units depend on it.
        String key = quantityType.getName() + ":" + str;
        NumericConstraints result = STRING_CONSTRAINT_MAP.get(key);
        if (result != null) {
            return result;
        }

        // Patterns are tried from fewest to most operators, then as a bare number. Because values
        // exclude operator characters, each text can match at most one pattern. A ParseException
        // just moves on to the next form.
        Matcher m = PATTERN_OP_N.matcher(str);
        if (m.matches() && m.groupCount() == 2) {
            try {
                Operators op1 = Operators.getOperator(m.group(1).charAt(0));
                Number val1 = (Number)format.parseObject(m.group(2));
                if (val1 != null && op1 != null) {
                    result = new NumericConstraints(op1, null, val1, null);
                    STRING_CONSTRAINT_MAP.put(key, result);
                    return result;
                }
            }
            catch (ParseException ex) {
                // Pass
            }
        }

        m = PATTERN_X_OP_N.matcher(str);
        if (m.matches() && m.groupCount() == 3) {
            try {
                Operators op1 = Operators.getOperator(m.group(2).charAt(0));
                Number val1;
                if (VALUE_STRING.equalsIgnoreCase(m.group(3).trim())) {
                    op1 = getOppositeOperator(op1);
                    val1 = (Number)format.parseObject(m.group(1));
                }
                else {
                    val1 = (Number)format.parseObject(m.group(3));
                }
                if (val1 != null && op1 != null) {
                    result = new NumericConstraints(op1, null, val1, null);
                    STRING_CONSTRAINT_MAP.put(key, result);
                    return result;
                }
            }
            catch (ParseException ex) {
                // Pass
            }
        }

        m = PATTERN_N_OP_X_OP_N.matcher(str);
        if (m.matches() && m.groupCount() == 5) {
            try {
                Number val1 = (Number)format.parseObject(m.group(1));

                Operators op1 = Operators.getOperator(m.group(2).charAt(0));
                Operators op2 = Operators.getOperator(m.group(4).charAt(0));

                Number val2 = (Number)format.parseObject(m.group(5));

                // Flip operator1 to make validation and parsing simpler
                op1 = getOppositeOperator(op1);

                // parse does not check that the bounds form a range, so "5 < X < 0" is still
                // returned. validate rejects it. A null from getOppositeOperator also fails here.
                if (val1 != null && val2 != null && op1 != null && op2 != null) {
                    result = new NumericConstraints(op1, op2, val1, val2);
                    STRING_CONSTRAINT_MAP.put(key, result);
                    return result;
                }
            }
            catch (ParseException ex) {
                // Pass
            }
        }

        try {
            // A bare number with no operator becomes an EQUALS constraint.
            Number val1 = (Number)format.parseObject(str);
            if (val1 == null) {
                return result;
            }
            result = new NumericConstraints(Operators.EQUALS, null, val1, null);
            STRING_CONSTRAINT_MAP.put(key, result);
            return result;
        }
        catch (ParseException ex) {
            // Pass
        }

        // Failed parses are not cached, so the same bad text is parsed again on every call.
        return result;
    }

    /**
     * Convenience method for checking if a value matches the constraints.
     * @param value test value
     * @param quantityType The quantity type of the property
     * @return true if equation returns true, false otherwise
     */
    public boolean accept(Number value, Class<?> quantityType)
    {
        // The tested value and the stored bounds are rounded alike. A side
        // with no operator always passes.
        Double roundedValue = getRoundedDoubleValue(value, quantityType);
        return (operator1 == null || operator1.accept(roundedValue,
                    getRoundedDoubleValue(getValue1(), quantityType)))
                && (operator2 == null || operator2.accept(roundedValue,
                    getRoundedDoubleValue(getValue2(), quantityType)));
    }

}
