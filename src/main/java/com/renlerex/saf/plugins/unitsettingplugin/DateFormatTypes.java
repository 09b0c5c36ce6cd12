package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/**
 * All constant date formats. There is also one possibility for the end user to
 * define the own date format (arguments define format 'dd.MM.yyyy')
 * 
 * <pre>
 * System.setProperty("custom-date-format", "dd.MM.yyyy");
 * </pre>
 */
final class DateFormatTypes
{

    private static final Date EXAMPLE_DATE;

    /**
     * Calendar months are zero-based. Milliseconds come from the current time, but no pattern
     * prints them.
     */
    static
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(2015, 2, 14, 13, 30, 55);
        EXAMPLE_DATE = calendar.getTime();
    }

    public static final DateFormatTypes[] FORMATS;

    public static final DateFormatTypes DEFAULT;

    /**
     * This block must stay after EXAMPLE_DATE's block, because each constructor formats
     * EXAMPLE_DATE.
     */
    static
    {
        String[] patterns = {"yyyy-MM-dd", "dd-MM-yyyy", "dd-MM-yy", "dd-MMM-yyyy", "dd-MMM-yy",
            "dd/MM/yyyy", "d/M/yyyy", "d/M/yy", "MM/dd/yyyy", "M/d/yyyy", "M/d/yy", "dd.MM.yyyy",
            "d.M.yyyy", "dd.MM.yy", "d.M.yy", "M.d.yy", "MMM d, yyyy", "MMMM d, yyyy"};

        ArrayList<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(patterns));
        String custom = System.getProperty("custom-date-format");
        // A custom pattern is added last and becomes DEFAULT. Without one, the first pattern,
        // "yyyy-MM-dd", is DEFAULT.
        if (custom != null)
        {
            list.add(custom);
        }

        FORMATS = new DateFormatTypes[list.size()];
        for (int i = 0; i < FORMATS.length; i++)
        {
            FORMATS[i] = new DateFormatTypes(list.get(i));
        }
        DEFAULT = FORMATS[custom != null ? FORMATS.length - 1 : 0];
    }

    private final DateFormat format;
    private final DateFormat parseFormat;
    private final String example;
    private final String pattern;
    private final Pattern[] patterns;

    /**
     * Three or more characters that are not digits, dots, dashes, slashes or whitespace. This
     * matches month names such as "Jan".
     */
    static final String APLHA_MONTH_REGEX = "[[^0-9]&&[^\\.\\-/\\s]]{3,}";

    private DateFormatTypes(String pattern)
    {
        this.pattern = pattern;

        format = new SimpleDateFormatExtented(this);
        parseFormat = new SimpleDateFormat(pattern);
        // The example text is computed once per pattern, in the default locale.
        example = format.format(EXAMPLE_DATE);

        // Longer tokens are replaced before shorter ones, so yyyy is not turned into two \d{2}.
        // The "d{" to "D{" swap shields the \d{...} already inserted from the bare "d"
        // replacement. For example, "dd.MM.yyyy" becomes \d{2}\.\d{2}\.\d{4}.
        String p = pattern;
        p = p.replace(".", "\\.");
        p = p.replace(" ", "\\s");
        p = p.replace("yyyy", "\\d{4}");
        p = p.replace("yy", "\\d{2}");
        p = p.replace("MMMMM", APLHA_MONTH_REGEX);
        p = p.replace("MMMM", APLHA_MONTH_REGEX);
        p = p.replace("MMM", APLHA_MONTH_REGEX);
        p = p.replace("MM", "\\d{2}");
        p = p.replace("M", "\\d{1,2}");
        p = p.replace("dd", "\\d{2}");
        p = p.replace("d{", "D{");
        p = p.replace("d", "\\d{1,2}");
        p = p.replace("D{", "d{");

        // Whole-string matches for a date alone, a date with H:mm, and a date with H:mm:ss.
        patterns = new Pattern[] {Pattern.compile("^" + p + "$"),
            Pattern.compile("^" + p + "\\s\\d{1,2}:\\d{2}$"),
            Pattern.compile("^" + p + "\\s\\d{1,2}:\\d{2}:\\d{2}$")};
    }

    public boolean matches(String date)
    {
        for (Pattern p : patterns)
        {
            if (p.matcher(date).matches())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return pattern used with this format, e.g. <code>dd.MM.yyyy</code>
     */
    public String getPattern()
    {
        return pattern;
    }

    /**
     * @return {@link DateFormat} representing this format
     */
    public DateFormat getFormat()
    {
        return format;
    }

    /**
     * @return an example date string with {@link #format} instance
     */
    public String getExample()
    {
        return example;
    }

    /**
     * @return regular expressions that match this date format
     * @see Pattern#matcher(CharSequence)
     */
    public Pattern[] getPatterns()
    {
        return patterns;
    }

    @Override
    public String toString()
    {
        return getExample();
    }

    /**
     * Try to determine which date format was used without user interaction
     * 
     * @param dateString date string to determine
     * @param preferred user preferred format (do not bother user by changing
     *            formats during the session)
     * @return a suitable date format for the string
     */
    public static DateFormatTypes determineDateFormat(String dateString, DateFormatTypes preferred)
    {
        // A null string returns null. Otherwise preferred must be non-null.
        if (dateString == null)
            return null;

        // The preferred format is tried first. A string that fits several patterns, such as
        // day-month and month-day, keeps the user's format. When nothing matches, the result is
        // null.
        if (preferred.matches(dateString))
        {
            return preferred;
        }

        for (DateFormatTypes format : FORMATS)
        {
            if (format != preferred && format.matches(dateString))
            {
                return format;
            }
        }
        return null;
    }

    private static final class SimpleDateFormatExtented
        extends SimpleDateFormat
    {

        private static final long serialVersionUID = 1L;
        private final DateFormatTypes dateFormatType;

        private SimpleDateFormatExtented(DateFormatTypes dateFormatType)
        {
            super(dateFormatType.getPattern());
            this.dateFormatType = dateFormatType;
        }

        @Override
        public Date parse(String text, ParsePosition pos)
        {
            // The text is parsed with whichever pattern matches it. parseFormat is a plain
            // SimpleDateFormat, so this does not recurse.
            DateFormatTypes format = determineDateFormat(text, dateFormatType);
            if (format != null)
            {
                return format.parseFormat.parse(text, pos);
            }
            return super.parse(text, pos);
        }

    }

}
