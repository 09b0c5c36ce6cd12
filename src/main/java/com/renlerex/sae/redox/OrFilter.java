package com.renlerex.sae.redox;

/**
 * Accepts an entity when any of its filters accepts it. Without filters it accepts everything,
 * as it restricts nothing (Visualization ANDs groups that may be empty).
 */
public class OrFilter extends CompositeFilter
{
	private static final long serialVersionUID = -4308457937316215570L;

	@Override
	public boolean accept(Entity e)
	{
		for (EntityFilterInterface filter : filters)
		{
			if (filter.accept(e))
			{
				return true;
			}
		}
		return filters.isEmpty();
	}

	@Override
	protected String getNameKey()
	{
		return "OR";
	}
}
