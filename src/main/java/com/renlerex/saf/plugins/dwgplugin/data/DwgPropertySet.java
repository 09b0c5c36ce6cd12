/*
 * Accepts property-set records by id but keeps nothing: each add method stores no value, and
 * convert reports success without creating anything.
 */
package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;

public final class DwgPropertySet extends DwgEntity
{
	public DwgPropertySet(final long id)
	{
		super(Long.toString(id));
	}

	public void addStringProperty(final String name, final String value)
	{
	}

	public void addBooleanProperty(final String name, final boolean value)
	{
	}

	public void addDoubleProperty(final String name, final double value, final int quantity,
			final String unit)
	{
	}

	@Override
	public boolean convert(final DwgIntegration dwgIntegration)
	{
		// Returning true counts the record as converted, so it never fails an import.
		return true;
	}
}
