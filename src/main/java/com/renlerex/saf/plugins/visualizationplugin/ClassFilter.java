package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

import java.io.ObjectStreamException;
import java.util.HashMap;

/**
 * Accepts the entities of exactly one class (not of its subclasses, as MultiClassFilter, which
 * FilterOptimizer merges these into); there is one instance per class.
 */
final class ClassFilter implements EntityFilterInterface
{
	private static final long serialVersionUID = 1L;

	private static HashMap<Class<? extends Entity>, ClassFilter> filters =
		new HashMap<Class<? extends Entity>, ClassFilter>();

	private final Class<? extends Entity> clazz;

	private ClassFilter(Class<? extends Entity> clazz)
	{
		this.clazz = clazz;
	}

	/**
	 * Returns the shared filter for the class, creating it when needed.
	 */
	static ClassFilter create(Class<? extends Entity> clazz)
	{
		ClassFilter existing = filters.get(clazz);
		if (existing == null)
		{
			existing = new ClassFilter(clazz);
			filters.put(clazz, existing);
		}
		return existing;
	}

	private Object readResolve() throws ObjectStreamException
	{
		ClassFilter existing = filters.get(clazz);
		if (existing == null)
		{
			filters.put(clazz, this);
			existing = this;
		}
		return existing;
	}

	Class<? extends Entity> getClazz()
	{
		return clazz;
	}

	@Override
	public boolean accept(Entity entity)
	{
		return entity.getClass() == clazz;
	}

	@Override
	public String toString()
	{
		return "ClassFilter [" + clazz.getSimpleName() + "]";
	}
}
