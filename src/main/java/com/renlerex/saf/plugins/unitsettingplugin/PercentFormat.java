/*
 * Formats and parses percentages through the locale's percent NumberFormat with a fixed number of
 * fraction digits. Typed numbers are accepted with or without the percent sign.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

///////////////////////////////////////////////////////////////////////////////////////////////////
/// PercentFormat
///////////////////////////////////////////////////////////////////////////////////////////////////
public class PercentFormat extends NumberFormat
{
	/**
	 * The wrapped format field is initialised before this body runs, so setDecimals can use it.
	 */
	public PercentFormat(DecimalType decimals)
	{
		setDecimals(decimals);
	}

	public void setDecimals(DecimalType decimals)
	{
		// Minimum and maximum are equal, so a setting of 2 decimals always shows exactly two
		// digits.
		this.format.setMaximumFractionDigits(decimals.getDecimals());
		this.format.setMinimumFractionDigits(decimals.getDecimals());
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
	{
	    return this.format.format(number, toAppendTo, pos);
	}
    
	@Override
	public Number parse(String source, ParsePosition parsePosition)
	{
		double result = 0.0;
		final int start = parsePosition.getIndex();
		// Taken before trimming, so the whole input can be marked as consumed if nothing parses.
		final int end = Math.max(source.length(), start + 1);
		source = source.trim();
		if (source.length() > 0)
		{
			try
			{
				// The wrapped parse returns null on failure, so doubleValue throws and the retry
				// below runs. For example, "12" fails and "12%" then gives 0.12.
				result = this.format.parse(source, parsePosition).doubleValue();
			} catch (Exception ex)
			{
				if (source.length() > 0 && source.charAt(source.length() - 1) != '%')
				{
					final Number parse = this.format.parse(source + '%', parsePosition);
					if (parse != null)
						result = parse.doubleValue();
				}
			}
		}
		// Advancing the position stops NumberFormat.parse(String) from throwing ParseException, so
		// blank or unparseable text yields 0.0.
		if (parsePosition.getIndex() == start)
			parsePosition.setIndex(end);
		return new Double(result);
	}

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
	{
	    return this.format.format(number, toAppendTo, pos);
	}

	private static final long serialVersionUID = 1L;
	
    private final NumberFormat format = NumberFormat.getPercentInstance();
}
///////////////////////////////////////////////////////////////////////////////////////////////////
