/*
 * Parses textual date conditions into up to two operator and date pairs, tests dates against them
 * at day precision, and formats them back as text. parse tries three patterns in turn: a single
 * operator and date, an operator between a value and a date, and a date, operator, value,
 * operator, date chain. If none fits, it falls back to a bare date meaning equality, and each
 * successful result is cached by its trimmed text. matches applies a pattern text to an arbitrary
 * value, and formatValue uses definesRange to choose between range output and single-condition
 * output.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.util.DateUtils;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.text.Format;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateConstraints
{
	private static final String VALUE_STRING = "X";

	/**
	 * Cache of parsed constraints keyed by trimmed input; entries are only ever added, so repeated
	 * strings share one instance.
	 */
	private static final HashMap<String, DateConstraints> STRING_CONSTRAINT_MAP = new HashMap<>(51);

	/**
	 * operator1 with value1 and operator2 with value2 form two conditions that accept requires
	 * together; a null operator leaves its condition open.
	 */
	private final Operators operator1;
	private final Operators operator2;
	private final Date value1;
	private final Date value2;

	// regexp: "([XYZ])\\s*(...)"
	private static final Pattern PATTERN_OP_N;

	// regexp: "(...)([XYZ])\\s*(...)"
	private static final Pattern PATTERN_X_OP_N;

	// regexp: "(...)([XYZ])(...)([XYZ])\\s*(...)"
	private static final Pattern PATTERN_N_OP_X_OP_N;

	static
	{
		// The string forms of all number operators are joined into one regex character class, so
		// each operator matches as a single character and nonOps takes any run of other
		// characters.
		StringBuilder sb = new StringBuilder();
		for (Operators op : Operators.NUMBER_OPERATORS)
		{
			sb.append(op.toString());
		}
		final String op = "([" + sb + "])";
		final String nonOps = "([^" + sb + "]+)";
		final String whiteSpaces = "\\s*";

		// regexp: "([XYZ])\\s*(...)"
		PATTERN_OP_N = Pattern.compile(op + "\\s*" + nonOps);

		// regexp: "(...)([XYZ])\\s*(...)"
		PATTERN_X_OP_N = Pattern.compile(nonOps + op + "\\s*" + nonOps);

		// regexp: "(...)([XYZ])(...)([XYZ])\\s*(...)"
		PATTERN_N_OP_X_OP_N = Pattern.compile(nonOps + op + nonOps + op + "\\s*" + nonOps);
	}

	/**
	 * Defaults to a single condition against the current moment, time of day included, with no
	 * second condition.
	 */
	public DateConstraints()
	{
		this.operator1 = Operators.GREATER;
		this.operator2 = null;
		this.value1 = new Date();
		this.value2 = null;
	}

	public DateConstraints(Operators o1, Operators o2, Date v1, Date v2)
	{
		this.operator1 = o1;
		this.operator2 = o2;
		this.value1 = v1;
		this.value2 = v2;
	}

	/**
	 * Copies the references, so both instances share the same Date objects.
	 */
	public DateConstraints(DateConstraints other)
	{
		this.operator1 = other.operator1;
		this.operator2 = other.operator2;
		this.value1 = other.value1;
		this.value2 = other.value2;
	}

	public Operators getOperator1()
	{
		return operator1;
	}

	public Operators getOperator2()
	{
		return operator2;
	}

	public Date getValue1()
	{
		return value1;
	}

	public Date getValue2()
	{
		return value2;
	}

	public static boolean matches(Object value, Object pattern, Class<?> quantityType)
	{
		// Anything other than a Date value with a String pattern, or text that parse cannot read,
		// yields false.
		if ((value instanceof Date) && (pattern instanceof String))
		{
			DateConstraints constraint = parse((String) pattern);
			if (constraint != null)
			{
				Date date = DateUtils.startOfDay((Date) value);
				return constraint.accept(date);
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		return formatValue();
	}

	public boolean validate()
	{
		return validate(getOperator1(), getOperator2(), getValue1(), getValue2());
	}

	/**
	 * Verifies that given constraints actually specify a possible range. This verification is
	 * similar to {@link #definesRange(Operators, Operators, Date, Date)}, but it is a bit less
	 * strict.
	 * 
	 * @return True if constraints are acceptable, false otherwise.
	 */
	private static boolean validate(Operators operator1, Operators operator2, Date roundedValue1,
		Date roundedValue2)
	{
		// Nothing selected.
		if (operator1 == null && operator2 == null)
			return true;

		// If the first pair is incomplete, the result depends only on the second pair being
		// complete, and the next branch does the same the other way round.
		if (operator1 == null || roundedValue1 == null)
		{
			// only 2nd given
			return operator2 != null && roundedValue2 != null;
		}
		else if (operator2 == null || roundedValue2 == null)
		{
			// only 1st given
			return operator1 != null && roundedValue1 != null;
		}

		// Both given.
		if (roundedValue1.equals(roundedValue2))
		{
			// Corner case: These are not accepted in the case of an interval.
			return false;
		}
		// Equality operators cannot bound an interval, so two given pairs with EQUALS or
		// NOT_EQUALS first are rejected before the range check.
		if (operator1 == Operators.EQUALS || operator1 == Operators.NOT_EQUALS)
		{
			return false;
		}

		return definesRange(operator1, operator2, roundedValue1, roundedValue2);
	}

	public String formatValue()
	{
		if (definesRange(getOperator1(), getOperator2(), getValue1(), getValue2()))
		{
			return formatRange(getOperator1(), getOperator2(), getValue1(), getValue2());
		}
		else
		{
			return formatWithoutRange(getOperator1(), getOperator2(), getValue1(), getValue2());
		}
	}

	/**
	 * Two complete pairs define a range only when one bounds from below, the other bounds from
	 * above, and the bounds leave room between them. For example, GREATER d1 with AT_MOST d2 needs
	 * d1 earlier than d2, while AT_MOST with AT_LEAST accepts equal dates since both ends are
	 * inclusive.
	 */
	private static boolean definesRange(Operators operator1, Operators operator2, Date value1,
		Date value2)
	{
		if (operator1 == null)
			return false;
		if (operator2 == null)
			return false;
		if (value1 == null)
			return false;
		if (value2 == null)
			return false;
		if (operator1 == Operators.GREATER)
		{
			if (operator2 == Operators.SMALLER || operator2 == Operators.AT_MOST)
			{
				return value1.getTime() < value2.getTime();
			}
			return false;
		}
		if (operator1 == Operators.SMALLER)
		{
			if (operator2 == Operators.GREATER || operator2 == Operators.AT_LEAST)
			{
				return value1.getTime() > value2.getTime();
			}
			return false;
		}
		if (operator1 == Operators.AT_MOST)
		{
			if (operator2 == Operators.GREATER)
			{
				return value1.getTime() > value2.getTime();
			}
			else if (operator2 == Operators.AT_LEAST)
			{
				return value1.getTime() >= value2.getTime();
			}
			return false;
		}
		if (operator1 == Operators.AT_LEAST)
		{
			if (operator2 == Operators.SMALLER)
			{
				return value1.getTime() < value2.getTime();
			}
			else if (operator2 == Operators.AT_MOST)
			{
				return value1.getTime() <= value2.getTime();
			}
			return false;
		}
		return false;
	}

	/**
	 * Mirrors an operator so a condition can be read from the other side, so d SMALLER X becomes X
	 * GREATER d; equality operators map to themselves and anything else to null, which parse
	 * rejects through its null checks.
	 */
	private static Operators getOppositeOperator(Operators operator)
	{
		if (operator == Operators.EQUALS)
		{
			return Operators.EQUALS;
		}
		else if (operator == Operators.NOT_EQUALS)
		{
			return Operators.NOT_EQUALS;
		}
		else if (operator == Operators.GREATER)
		{
			return Operators.SMALLER;
		}
		else if (operator == Operators.AT_MOST)
		{
			return Operators.AT_LEAST;
		}
		else if (operator == Operators.SMALLER)
		{
			return Operators.GREATER;
		}
		else if (operator == Operators.AT_LEAST)
		{
			return Operators.AT_MOST;
		}
		else
		{
			return null;
		}
	}

	private static String formatRange(Operators operator1, Operators operator2, Date value1,
		Date value2)
	{
		StringBuilder buffer = new StringBuilder();

		if (operator1 != null && operator2 != null && value1 != null && value2 != null)
		{
			Format format = UnitSettingPlugin.getInstance().getDateOnlyFormat();

			// The earlier date is always written first: for GREATER d1 and AT_MOST d2 with d1
			// earlier, the output is d1 SMALLER X AT_MOST d2, with the lower operator mirrored to
			// read from the date toward X.
			final boolean isValueBigger = value1.getTime() > value2.getTime();
			Date bigger = isValueBigger ? value1 : value2;
			Operators biggerOperator = isValueBigger ? operator1 : operator2;
			Date smaller = isValueBigger ? value2 : value1;
			Operators smallerOperator =
				getOppositeOperator(isValueBigger ? operator2 : operator1);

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

	private static String formatWithoutRange(Operators operator1, Operators operator2,
		Date roundedValue1, Date roundedValue2)
	{
		Format format = UnitSettingPlugin.getInstance().getDateOnlyFormat();
		StringBuilder buffer = new StringBuilder();
		// Only one pair is printed: the first when complete, else the second, else an empty
		// string.
		if (operator1 != null && roundedValue1 != null)
		{
			// Only 1st given
			buffer.append(VALUE_STRING);
			buffer.append(" ");
			buffer.append(operator1);
			buffer.append(" ");
			buffer.append(format.format(roundedValue1));
		}
		else if (operator2 != null && roundedValue2 != null)
		{
			// Only 2nd given
			buffer.append(VALUE_STRING);
			buffer.append(" ");
			buffer.append(operator2);
			buffer.append(" ");
			buffer.append(format.format(roundedValue2));
		}
		return buffer.toString();
	}

	public static DateConstraints parse(String string)
	{
		if (string == null)
			return null;
		string = string.trim();
		if (string.isEmpty())
			return null;

		// A cache hit returns the shared instance without consulting the date format.
		DateConstraints result = STRING_CONSTRAINT_MAP.get(string);
		if (result != null)
			return result; // cache

		Format format = UnitSettingPlugin.getInstance().getDateOnlyFormat();
		if (format == null)
			return null;

		Matcher m;

		m = PATTERN_OP_N.matcher(string);
		// A leading operator followed by a date, as in GREATER d, gives a single condition; a
		// parse failure falls through to the next pattern.
		if (m.matches() && m.groupCount() == 2)
		{
			try
			{
				Operators op1 = Operators.getOperator(m.group(1).charAt(0));
				Date val1 = (Date) format.parseObject(m.group(2));
				if (val1 != null && op1 != null)
				{
					result = new DateConstraints(op1, null, val1, null);
					STRING_CONSTRAINT_MAP.put(string, result);
					return result;
				}
			}
			catch (ParseException e)
			{
			}
		}

		// "date op X" is read from X's side. Otherwise the value name in group 1 is not checked.
		m = PATTERN_X_OP_N.matcher(string);
		if (m.matches() && m.groupCount() == 3)
		{
			try
			{
				Operators op1 = Operators.getOperator(m.group(2).charAt(0));

				Date val1;
				if (VALUE_STRING.equalsIgnoreCase(m.group(3).trim()))
				{
					op1 = getOppositeOperator(op1);
					val1 = (Date) format.parseObject(m.group(1));
				}
				else
				{
					val1 = (Date) format.parseObject(m.group(3));
				}
				if (val1 != null && op1 != null)
				{
					result = new DateConstraints(op1, null, val1, null);
					STRING_CONSTRAINT_MAP.put(string, result);
					return result;
				}
			}
			catch (ParseException e)
			{
			}
		}

		m = PATTERN_N_OP_X_OP_N.matcher(string);
		if (m.matches() && m.groupCount() == 5)
		{
			try
			{
				Date val1 = (Date) format.parseObject(m.group(1));
				Operators op1 = Operators.getOperator(m.group(2).charAt(0));
				Operators op2 = Operators.getOperator(m.group(4).charAt(0));
				Date val2 = (Date) format.parseObject(m.group(5));
				// The middle group is not checked. The first operator is mirrored because it is
				// written with the date on its left, so d1 SMALLER X AT_MOST d2 becomes GREATER d1
				// and AT_MOST d2, the form that formatRange writes back.
				op1 = getOppositeOperator(op1);

				if (val1 != null && val2 != null && op1 != null && op2 != null)
				{
					result = new DateConstraints(op1, op2, val1, val2);
					STRING_CONSTRAINT_MAP.put(string, result);
					return result;
				}
			}
			catch (ParseException e)
			{
			}
		}

		try
		{
			// Text matching no pattern is tried as a bare date, giving an equality condition;
			// result is still null here, so unreadable text returns null.
			Date val1 = (Date) format.parseObject(string);
			if (val1 == null)
			{
				return result;
			}

			result = new DateConstraints(Operators.EQUALS, null, val1, null);
			STRING_CONSTRAINT_MAP.put(string, result);
			return result;
		}
		catch (ParseException e)
		{
			return result;
		}
	}

	/**
	 * A null value is passed to the operators unchanged; with both operators null, every value is
	 * accepted.
	 */
	public boolean accept(Date value)
	{
		if (value != null)
			value = DateUtils.startOfDay(value);
		return (operator1 == null ||
			operator1.accept(value, getValue1())) &&
			(operator2 == null || operator2.accept(value, getValue2()));
	}
}
