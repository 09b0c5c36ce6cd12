/*
 * Immutable cell holding a type tag, a name key and a serializable value. String values are
 * normalized at construction.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.ui;

import java.io.Serializable;

/**
 * Represents a single column cell element within a TableCellRequirementArray.
 */
public class TableCellRequirement implements Serializable
{
	/**
	 * Type tags. TableCellRequirementArray formats LENGTH, AREA and VOLUME cells through unit
	 * formats.
	 */
	public static final String STRING = "STRING"; //$NON-NLS-N$
	public static final String BOOLEAN = "BOOLEAN"; //$NON-NLS-N$
	public static final String LENGTH = "LENGTH"; //$NON-NLS-N$
	public static final String AREA = "AREA"; //$NON-NLS-N$
	public static final String VOLUME = "VOLUME"; //$NON-NLS-N$
	public static final String SPACE_TYPE = "SPACE_TYPE"; //$NON-NLS-N$
	public static final String SPACE_NAME = "SPACE_NAME"; //$NON-NLS-N$
	public static final String SPACE_NUMBER = "SPACE_NUMBER"; //$NON-NLS-N$
	public static final String SPACE_USAGE = "SPACE_USAGE"; //$NON-NLS-N$

	private static final long serialVersionUID = 8485655027769958446L;

	/**
	 * Package-private so TableCellRequirementArray can read the fields directly.
	 */
	final String nameKey;
	final Serializable value;
	final String type;

	/**
	 * Copies go through the main constructor, so a copied String value is trimmed again.
	 */
	public TableCellRequirement(TableCellRequirement other)
	{
		this(other.type, other.nameKey, other.value);
	}

	public TableCellRequirement(TableCellRequirement other, Serializable value)
	{
		this(other.type, other.nameKey, value);
	}

	public TableCellRequirement(String type, String nameKey, Serializable value)
	{
		this.type = type;
		this.nameKey = nameKey;
		// Strings are trimmed, and blank ones become null. For example, "  Office " is stored as
		// "Office", and "   " is stored as null, which callers treat as unset.
		if(value instanceof String)
		{
			String string = (String)value;
			string = string.trim();
			this.value = (string.length() > 0) ? string : null; // trim and replace "" by null
		}
		else
		{
			this.value = value;
		}
	}

	public Serializable getValue()
	{
		return value;
	}

	public String getNameKey()
	{
		return nameKey;
	}

	public String getType()
	{
		return type;
	}
}
