package com.renlerex.saf.plugins.checkingplugin.rule.categories;

/**
 * A category of a type, named by its key; problems of one category are grouped together.
 */
public class DefaultCategory implements ICategory
{
	private final String type;
	private final String name;
	private Comparable sorterKey;

	public DefaultCategory(final String type, final String name)
	{
		this.type = type;
		this.name = name;
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public Comparable getSorterKey()
	{
		return sorterKey;
	}

	public void setSorterKey(final Comparable sorterKey)
	{
		this.sorterKey = sorterKey;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
