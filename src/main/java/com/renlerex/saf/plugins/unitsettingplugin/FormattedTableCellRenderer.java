/*
 * Renders table cells right-aligned, passing numbers and dates through the Format given at
 * construction before the default renderer draws the text. Strings are normalised by parsing them
 * with a UnitFormat or NumberFormat and formatting the result. Text that is blank or fails to
 * parse is drawn as it stands.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import java.awt.Component;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class FormattedTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;
	
	private Format format = null;
	
	/**
	 * Private, so every renderer gets a format; each public constructor chains here to set the
	 * alignment.
	 */
	private FormattedTableCellRenderer()
	{
		// - must call one of the constructors
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
	
	public FormattedTableCellRenderer(DateFormat format)
	{
		this();
		this.format = format;
	}
	
	public FormattedTableCellRenderer(UnitFormat<?> format)
	{
		this();
		this.format = format;
	}

	public FormattedTableCellRenderer(NumberFormat format)
	{
		this();
		this.format = format;
	}
	
	public Format getFormat()
	{
		return format;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (value instanceof Double)
			value = format.format(value);
		else if (value instanceof Date)
			value = format.format(value);
		else if (value != null)
		{
			final String stringValue = value.toString().trim();
			if (stringValue.length() > 0)
			{
				try
				{
					// A DateFormat matches neither branch, so string values under a date format
					// are shown unchanged.
					if (format instanceof UnitFormat<?>)
						value = format.format(((UnitFormat<?>) format).parse(stringValue));
					else if (format instanceof NumberFormat)
						value = format.format(((NumberFormat) format).parse(stringValue));
				} catch (Exception ex)
				{}
			}
		}
		
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
