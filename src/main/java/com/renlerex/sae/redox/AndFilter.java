package com.renlerex.sae.redox;

/**
 * Accepts an entity when all its filters accept it; without filters it accepts everything.
 */
public class AndFilter extends CompositeFilter
{
	private static final long serialVersionUID = 2185744369281626391L;

	@Override
	public boolean accept(Entity e)
	{
		for (EntityFilterInterface filter : filters)
		{
			if (!filter.accept(e))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	protected String getNameKey()
	{
		return "AND";
	}
}
