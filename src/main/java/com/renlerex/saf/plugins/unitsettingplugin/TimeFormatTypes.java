/*
 * Holds the selectable time display patterns, each with a SimpleDateFormat and a sample string
 * rendered from one fixed moment. A pattern given in the custom-time-format system property is
 * appended and becomes DEFAULT. Otherwise DEFAULT is the HH:mm:ss entry.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

final class TimeFormatTypes
{
	private TimeFormatTypes(final String pattern)
	{
		this.pattern = pattern;
		this.format = new SimpleDateFormat(pattern);
		// EXAMPLE_DATE must already be set; the earlier static block guarantees this because
		// static blocks run in textual order.
		this.example = this.format.format(EXAMPLE_DATE);
	}
	
	public String getPattern()
	{
		return this.pattern;
	}
	
	public String getExample()
	{
		return this.example;
	}
	
	public DateFormat getFormat()
	{
		return this.format;
	}
	
	@Override
	public String toString()
	{
		// Lists show the sample text rather than the pattern.
		return getExample();
	}
	
	private final DateFormat format;
	private final String example;
	private final String pattern;
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// -- Pre-defined time formats
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final Date EXAMPLE_DATE;
	
	static
	{
		final GregorianCalendar cal = new GregorianCalendar();
		cal.set(2015, 3, 14, 13, 30, 55); // April 14th 2015, 13:30:55
		
		EXAMPLE_DATE = cal.getTime();
	}
	
	public static final TimeFormatTypes[] FORMATS;
	public static final TimeFormatTypes DEFAULT;
	
	static
	{
		final String[] patterns = {
				"HH:mm", // 13:30
				"HH:mm:ss", // 13:30:55
				"h:mm a", // 1:30 PM
				"hh:mm a", // 01:30 PM
				"hh:mm:ss a", // 01:30:55 PM
		};
		final ArrayList<String> patternList = new ArrayList<String>();
		patternList.addAll(Arrays.asList(patterns));
		
		// An invalid custom pattern makes SimpleDateFormat throw IllegalArgumentException during
		// class initialisation.
		final String custom = System.getProperty("custom-time-format");
		if (custom != null)
			patternList.add(custom);
		
		FORMATS = new TimeFormatTypes[patternList.size()];
		for (int i = 0 ; i < FORMATS.length ; i++)
			FORMATS[i] = new TimeFormatTypes(patternList.get(i));
		
		// Index 1 is HH:mm:ss in the pattern list above.
		DEFAULT = FORMATS[custom != null ? FORMATS.length - 1 : 1];
	}
}
