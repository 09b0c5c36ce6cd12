/*
 * Defines a fixed set of filter operators as shared constants, each pairing a resource key and two
 * flags with a private acceptor object that does the actual test. accept and tuneValue delegate to
 * that acceptor; AbstractAcceptor spreads an Object[] value so every element must pass, and by
 * default tuneValue reshapes the target into a collection for set operators or a single element
 * for the rest. The wildcard matcher turns targets holding * or ? into cached regular expressions,
 * and ONE_OF, NONE_OF and CONTAINS are built on it. Only the ordinal is serialized, and
 * readResolve swaps a deserialized copy for the constant at that index of VALS.
 */
package com.renlerex.saf.plugins.filteringplugin;

import com.renlerex.sae.renlerex.res.Res;

import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

public final class Operators implements OperatorInterface
{
	
	/**
	 * Searches by resource key, not by display text, and returns null when no constant has that
	 * key.
	 */
	public static Operators valueOf(String key) {
		for(Operators o : VALS) {
			if(o.getKey().equals(key)) {
				return o;
			}
		}
		return null;
	}
	
	static final long serialVersionUID = 3765658559753254885L;

	/**
	 * The flags are (unary, set): unary is true only for IS_UNDEFINED, IS_DEFINED, IS_EMPTY and
	 * IS_NOT_EMPTY, and set only for ONE_OF and NONE_OF.
	 */
	public static final Operators EQUALS = new Operators(false, false, "Operators.Equals", new EqualsOperator());

	public static final Operators NOT_EQUALS = new Operators(false, false, "Operators.NotEquals", new NotEqualsOperator());

	public static final Operators AT_MOST = new Operators(false, false, "Operators.AtMost", new EqualOrSmallerThanOperator());

	public static final Operators AT_LEAST = new Operators(false, false, "Operators.AtLeast", new EqualOrGreaterThanOperator());

	public static final Operators GREATER = new Operators(false, false, "Operators.GreaterThan", new GreaterThanOperator());

	public static final Operators SMALLER = new Operators(false, false, "Operators.SmallerThan", new SmallerThanOperator());

	public static final Operators ONE_OF = new Operators(false, true, "Operators.OneOf", new OneOfOperator());

	public static final Operators NONE_OF = new Operators(false, true, "Operators.NoneOf", new NotOneOfOperator());

	/**
	 * MATCHES passes true and ignores case; MATCHES_CASE passes false and compares
	 * case-sensitively.
	 */
	public static final Operators MATCHES = new Operators(false, false, "Operators.Matches", new MatchesOperator(true));

	public static final Operators MATCHES_CASE = new Operators(false, false, "Operators.MatchesCaseSensitive", new MatchesOperator(false));

	public static final Operators IS_UNDEFINED = new Operators(true, false, "Operators.IsUndefinedOperator", new IsUndefinedOperator());

	public static final Operators CONTAINS = new Operators(false, false, "Operators.Contains", new ContainsOperator());

	public static final Operators IS_DEFINED = new Operators(true, false, "Operators.IsDefinedOperator", new IsDefinedOperator());
	
	public static final Operators IS_EMPTY = new Operators(true, false, "Operators.IsEmptyOperator", new IsEmptyOperator(true));
	
	public static final Operators IS_NOT_EMPTY = new Operators(true, false, "Operators.IsNotEmptyOperator", new IsEmptyOperator(false));

	
	// Ordinal of each constant, used by readResolve to map deserialized
	// instances back onto the shared constants.

	private static int nextOrdinal = 0;

	@SuppressWarnings ( "unused" )
	private int ordinal = nextOrdinal++;

	/**
	 * Must list the constants in declaration order, because readResolve indexes it by ordinal;
	 * valueOf and getOperator search it too.
	 */
	private static Operators[] VALS = new Operators[] {
			EQUALS, NOT_EQUALS, AT_MOST, AT_LEAST, GREATER, SMALLER
			, ONE_OF, NONE_OF
			, MATCHES, MATCHES_CASE, IS_UNDEFINED, CONTAINS, IS_DEFINED
			, IS_EMPTY , IS_NOT_EMPTY,
		};

	/**
	 * An ordinal at or beyond the array length falls back to IS_UNDEFINED instead of failing.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		// Did I get a correct enum value?
		if (ordinal < VALS.length)
		{
			return VALS[ordinal];
		}

		// I got an error. Return a default object.
		return IS_UNDEFINED;
	}

	private Operators(boolean unary, boolean set, String resKey, AcceptorInterface acceptor)
	{
		this.unary = unary;
		this.set = set;
		this.resKey = resKey;
		this.acceptor = acceptor;
		// The display string is looked up once here, so initializing this class calls
		// FilteringPlugin.getInstance() and needs its resources to hold every key used above.
		this.toString = FilteringPlugin.getInstance().getResources().getString(resKey);
	}

	public boolean accept(Object value, Object targetValue)
	{
		return acceptor.accept(value, targetValue);
	}

	protected boolean isSetOperator()
	{
		return set;
	}

	public boolean isUnary()
	{
		return unary;
	}

	public String getKey()
	{
		return resKey;
	}

	@Override
	public String toString()
	{
		return toString;
	}
	
	/**
	 * Normalizes a target before it is compared; the default reshaping is in AbstractAcceptor, and
	 * the undefined, defined and empty operators replace it.
	 */
	public Object tuneValue(Object targetValue) {
		return acceptor.tuneValue(this, targetValue);
	}

	private static abstract class AbstractAcceptor implements AcceptorInterface
	{
		public Object tuneValue( Operators operator, Object targetValue ) {
			// Example: ONE_OF with target "x" gives a Vector holding "x"; EQUALS with target [3,
			// 4] gives 3, and with an empty collection gives null. A null target stays null for
			// set operators.
			if(operator.isSetOperator() && !(targetValue instanceof Collection)) {
				targetValue = targetValue != null ? new Vector<Object>(Arrays.asList(targetValue)) : null;
			} else if(!operator.isSetOperator() && targetValue instanceof Collection) {
				targetValue = !((Collection<?>) targetValue).isEmpty() ? ((Collection<?>) targetValue).iterator().next() : null;
			}
			return targetValue;
		}
		/**
		 * Every element must pass, so an empty array is accepted.
		 */
		public boolean acceptArray(Object[] values, Object targetValue)
		{
			for (Object v : values)
			{
				if (!acceptSingleValueOrSet(v, targetValue))
				{
					return false;
				}
			}
			return true;
		}

		public abstract boolean acceptSingleValueOrSet(Object value, Object targetValue);

		public boolean accept(Object value, Object targetValue)
		{
			// Only Object[] is spread; a Collection value reaches acceptSingleValueOrSet whole.
			if (value instanceof Object[])
			{
				return acceptArray((Object[]) value, targetValue);
			}
			return acceptSingleValueOrSet(value, targetValue);
		}
	}

	private final static class EqualsOperator extends AbstractAcceptor
	{
		private EqualsOperator()
		{
			super();
		}

		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			// Two nulls count as equal; a null against a value does not.
			if (value != null && targetValue != null)
			{
				return value.equals(targetValue);
			}
			else
			{
				return value == targetValue;
			}
		}
	}

	private final static class NotEqualsOperator extends AbstractAcceptor
	{
		private NotEqualsOperator()
		{
			super();
		}

		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			if (value != null && targetValue != null)
			{
				return !value.equals(targetValue);
			}
			else
			{
				return value != targetValue;
			}
		}
	}

	private final static class SmallerThanOperator extends AbstractAcceptor
	{
		private SmallerThanOperator()
		{
			super();
		}

		@SuppressWarnings ( {"unchecked", "rawtypes"} )
		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			if (value != null && targetValue != null)
			{
				// Same-class Comparables use compareTo; otherwise two Numbers are compared as
				// doubles, e.g. Integer 2 against Double 2.5 gives 2.0 < 2.5, true. Nulls and any
				// other mix of types are rejected.
				if (value.getClass() == targetValue.getClass() && value instanceof Comparable)
				{
					return ((Comparable) value).compareTo((Comparable) targetValue) < 0;
				}
				else if (value instanceof Number && targetValue instanceof Number)
				{
					return Double.compare(((Number) value).doubleValue(), ((Number) targetValue).doubleValue()) < 0;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
	}

	private final static class GreaterThanOperator extends AbstractAcceptor
	{
		private GreaterThanOperator()
		{
			super();
		}

		@SuppressWarnings ( {"unchecked", "rawtypes"} )
		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			if (value != null && targetValue != null)
			{
				// Same type rules as SmallerThanOperator, with the sign of the comparison
				// reversed.
				if (value.getClass() == targetValue.getClass() && value instanceof Comparable)
				{
					return ((Comparable) value).compareTo((Comparable) targetValue) > 0;
				}
				else if (value instanceof Number && targetValue instanceof Number)
				{
					return Double.compare(((Number) value).doubleValue(), ((Number) targetValue).doubleValue()) > 0;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
	}

	private final static class EqualOrSmallerThanOperator extends AbstractAcceptor
	{
		private EqualOrSmallerThanOperator()
		{
			super();
		}

		@SuppressWarnings ( {"unchecked", "rawtypes"} )
		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			if (value != null && targetValue != null)
			{
				// Same type rules as SmallerThanOperator, also accepting equal values.
				if (value.getClass() == targetValue.getClass() && value instanceof Comparable)
				{
					return ((Comparable) value).compareTo((Comparable) targetValue) <= 0;
				}
				else if (value instanceof Number && targetValue instanceof Number)
				{
					return Double.compare(((Number) value).doubleValue(), ((Number) targetValue).doubleValue()) <= 0;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
	}

	private final static class EqualOrGreaterThanOperator extends AbstractAcceptor
	{
		private EqualOrGreaterThanOperator()
		{
			super();
		}

		@SuppressWarnings ( {"unchecked", "rawtypes"} )
		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			if (value != null && targetValue != null)
			{
				// Same type rules as SmallerThanOperator, accepting greater or equal values.
				if (value.getClass() == targetValue.getClass() && value instanceof Comparable)
				{
					return ((Comparable) value).compareTo((Comparable) targetValue) >= 0;
				}
				else if (value instanceof Number && targetValue instanceof Number)
				{
					return Double.compare(((Number) value).doubleValue(), ((Number) targetValue).doubleValue()) >= 0;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
	}

	private final static class OneOfOperator extends AbstractAcceptor
	{
		private OneOfOperator()
		{
			super();
		}

		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			if (value != null && targetValue != null)
			{
				// A collection target is checked element by element with MATCHES, so comparison
				// uses string forms, ignores case and honours * and ? wildcards; a collection
				// value passes if any of its elements matches any target. An empty target
				// collection accepts nothing, and a non-collection target falls back to equals.
				if (targetValue instanceof Collection)
				{
					Collection<?> targets = (Collection<?>)targetValue;
					for(Object target : targets)
					{
						if(value instanceof Collection) {
							Collection<?> values = (Collection<?>)value;
							for(Object v : values) {
								if(Operators.MATCHES.accept(v, target)) {
									return true;
								}
							}
						} else if(Operators.MATCHES.accept(value, target)) {
							return true;
						}
					}
					return false;
				} else {
					return targetValue.equals(value);
				}
			}
			else
			{
				// With a null on either side, only two nulls count as a match.
				return value == targetValue;
			}
		}
	}

	private final static class NotOneOfOperator extends AbstractAcceptor
	{
		private NotOneOfOperator()
		{
			super();
		}

		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			// Negates ONE_OF, including its null rule: a null value is rejected against a null
			// target and accepted against a non-null one.
			return !Operators.ONE_OF.accept(value, targetValue);
		}
	}

	private static class MatchesOperator extends AbstractAcceptor
	{
		private final boolean caseInsensitive;
		/**
		 * Compiled patterns keyed by the raw wildcard target, one map per operator instance;
		 * entries are never removed.
		 */
		private final HashMap<String, Pattern> patterns = new HashMap<String, Pattern>();
		
		/**
		 * Applied in order: the backslash pair comes first so backslashes added by later pairs are
		 * not doubled again, and metacharacters are escaped before * and ? so the dots those
		 * insert stay unescaped. Example: "a*.txt" becomes "a.*\.txt". Each space matches exactly
		 * one whitespace character.
		 */
		private static final String[][] replacementPairs = {
				{"\\\\", "\\\\\\\\"}, // Literal \ -> \\
				{"\\.", "\\\\."},
				{"\\,", "\\\\,"},
				{"\\(", "\\\\("},
				{"\\)", "\\\\)"},
				{"\\+", "\\\\+"},
				{"\\{", "\\\\{"},
				{"\\[", "\\\\["},
				{"\\]", "\\\\]"},
				{"\\}", "\\\\}"},
				{"\\|", "\\\\|"},
				{"\\$", "\\\\\\$"},
				{"\\^", "\\\\\\^"},
				{"\\*", ".*"}, // * -> .*
				{"\\?", "."}, // ? -> .
				{" ", "\\\\s"},
		};
		private final static Pattern replacementPatterns[] = new Pattern[replacementPairs.length];
		private final static String replacements[] = new String[replacementPairs.length];
		static
		{
			for (int i = 0; i < replacementPatterns.length; ++i)
			{
				replacementPatterns[i] = Pattern.compile(replacementPairs[i][0]);
				replacements[i] = replacementPairs[i][1];
			}
		}

		MatchesOperator(boolean caseInsensitive)
		{
			super();
			this.caseInsensitive = caseInsensitive;
		}
		
		Pattern getPattern(String value) {
			Pattern p = patterns.get(value);
			String pattern = value.toString();
			if(p == null) {
				for(int i = 0; i < replacements.length; ++i) {
					pattern = replacementPatterns[i].matcher(pattern).replaceAll(replacements[i]);
				}
				
				// Add case-insensitive if needed
				int flags = (caseInsensitive ? Pattern.CASE_INSENSITIVE | 			// Case insensitive
						Pattern.UNICODE_CASE : 0) |	// Unicode-aware case folding
						Pattern.MULTILINE |
						Pattern.DOTALL;				// . also matches line terminators
				
				// No anchors are added because callers test with matches(), which requires the
				// whole value to match.
				p = Pattern.compile(pattern, flags);
				patterns.put(value, p);
			}
			return p;
		}

		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			if (value != null && targetValue != null)
			{
				String valueString = value.toString();
				String targetString = targetValue.toString();

				// Targets with no * or ? skip regex entirely, so characters such as . or ( in them
				// compare literally.
				if (targetString.indexOf('*') == -1 && targetString.indexOf('?') == -1)
				{
					// Target does not have any wildcards, use String.equals and such
					if (caseInsensitive)
					{
						return targetString.equalsIgnoreCase(valueString);
					}
					else
					{
						return targetString.equals(valueString);
					}
				}
				else
				{
					// Wildcard * matches everything, special case
					if ("*".equals(targetValue))
					{
						return true;
					}

					// Rely on regular expressions
					return getPattern(targetString).matcher(valueString).matches();
				}
			}
			else
			{
				// A bare "*" target accepts even a null value; otherwise only two nulls match.
				return value == targetValue || "*".equals(targetValue);
			}
		}
	}
	
	private static class ContainsOperator extends MatchesOperator
	{
		ContainsOperator() {
			super(true);
		}
		
		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			// Example: "abc" and "abc*" become "*abc*", "*abc" becomes "*abc*", and an empty
			// target becomes "*", which accepts every value including null. Non-String targets
			// pass through unchanged. Since a String result always holds *, matching always takes
			// the case-insensitive regex path.
			if (targetValue instanceof String) {
				String target = (String) targetValue;
				if (target.length() == 0)
					targetValue = "*";
				else {
					boolean endsWith = target.endsWith("*");
					boolean startsWith = target.startsWith("*");
					if(!startsWith && !endsWith)
						targetValue = "*" + target + "*";
					else if(!endsWith)
						targetValue = target + "*";
					else if(!startsWith)
						targetValue = "*" + target;
				}
			}
			return super.acceptSingleValueOrSet(value, targetValue);
		}
	}
	
	private static class IsUndefinedOperator extends AbstractAcceptor
	{
		private IsUndefinedOperator() {
			super();
		}

		/**
		 * Localized marker text read through Res; a value equal to it counts as undefined.
		 */
		private static final String UNDEFINED = Res.getString("UNDEFINED");
		
		@Override
		public Object tuneValue(Operators operator, Object targetValue) {
			// The target is discarded because acceptance depends on the value alone.
			return null;
		}
		
		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			// Null, the empty string, the marker text and an empty collection all count as
			// undefined.
			return value == null || "".equals(value) || UNDEFINED.equals(value)
					|| value instanceof Collection && ((Collection<?>) value).isEmpty();
		}
	}

	private static class IsDefinedOperator extends AbstractAcceptor
	{
		
		private IsDefinedOperator() {
			super();
		}
		
		@Override
		public Object tuneValue(Operators operator, Object targetValue) {
			return null;
		}
		
		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue)
		{
			// Unlike IsUndefinedOperator, only null fails, so an empty string or empty collection
			// counts as defined.
			return value != null;
		}
	}
	
	private static class IsEmptyOperator extends AbstractAcceptor {
		
		private boolean empty;
		
		public IsEmptyOperator(boolean empty) {
			super();
			this.empty = empty;
		}
		
		@Override
		public Object tuneValue(Operators operator, Object targetValue) {
			// Returns the target as is, skipping the set and single-value reshaping of
			// AbstractAcceptor.
			return targetValue;
		}
		
		@Override
		public boolean acceptSingleValueOrSet(Object value, Object targetValue) {
			// Values that are not collections fail for both IS_EMPTY and IS_NOT_EMPTY.
			if(value instanceof Collection<?>) {
				return ((Collection<?>) value).isEmpty() == empty;
			}
			return false;
		}
		
	}

	/**
	 * These are transient, so a serialized constant carries only its ordinal, and readResolve
	 * supplies the rest by returning the shared instance.
	 */
	private final transient boolean unary;
	private final transient boolean set;
	private final transient String resKey;
	private final transient AcceptorInterface acceptor;
	private final transient String toString;

	private interface AcceptorInterface
	{
		public boolean accept(Object value, Object targetValue);
		public Object tuneValue( Operators operator, Object targetValue);
	}

	/**
	 * Compares against the display string, not the key, so it finds only an operator whose
	 * localized text is exactly that single character; otherwise it returns null.
	 */
	public static Operators getOperator(char sign) {
		String signString = Character.toString(sign);
		for(Operators operator : VALS) {
			if(operator.toString().equals(signString)) {
				return operator;
			}
		}
		return null;
	}
	
	/**
	 * Groups the constants by the kind of value they suit; only the discrete list offers the set
	 * operators ONE_OF and NONE_OF.
	 */
	public final static Operators[] NUMBER_OPERATORS = { EQUALS, GREATER, SMALLER, AT_LEAST, AT_MOST, NOT_EQUALS };
	public final static Operators[] BOOLEAN_OPERATORS = { EQUALS, NOT_EQUALS, IS_UNDEFINED, IS_DEFINED };
	public static Operators[] STRING_OPERATORS =  { CONTAINS, MATCHES, MATCHES_CASE, IS_UNDEFINED, IS_DEFINED };
	public static Operators[] DISCRETE_AND_STRING_OPERATORS ={ ONE_OF, NONE_OF, CONTAINS, MATCHES, MATCHES_CASE, IS_UNDEFINED, IS_DEFINED }; 
}
