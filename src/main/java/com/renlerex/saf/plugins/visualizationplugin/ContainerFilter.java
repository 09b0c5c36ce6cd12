/*
 * Accepts entities reached from one container through SContains relations, together with parts
 * reached from those through SDecomposes, building the set on first use and caching it. One filter
 * per container id is kept in a static map that create and readResolve share. reset clears every
 * cache and drops filters whose container is missing or deleted.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;

import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ContainerFilter extends WithIdFilter<SEntity>
{
	private static final long serialVersionUID = -6746169441516332366L;
	//Calculated on demand
	protected transient Set<SEntity> entities = null;
	private static HashMap<Integer,ContainerFilter> filters = new HashMap<Integer,ContainerFilter>();

	protected ContainerFilter(SEntity container)
	{
		super(container);
	}


	/**
	 * Returns the shared filter for the container, creating it when needed. Instantiate
	 * from this method, in stead of the constructor.
	 * @param container
	 * @return the filter
	 */
	static ContainerFilter create(SEntity container)
	{
		final Integer key = container.getId();
		ContainerFilter existing = filters.get(key);
		if (existing == null)
		{
			existing = new ContainerFilter(container);
			filters.put(key, existing);
		}
		return existing;
	}
	Set<SEntity> getEntities()
	{
		if (entities == null)
		{
		    // Parts go into a separate set that is merged afterwards, because adding to entities
		    // while forEach iterates over it would throw ConcurrentModificationException.
		    Set<SEntity>parts = new HashSet<SEntity>();
			SEntity container = getEntity();
			if (container != null)
			{
				entities = new HashSet<SEntity>();
				container.getRelated(SContains.class, true, SEntity.class, Integer.MAX_VALUE, entities);
				//Add also the parts in case this guy has a part decomposition
				entities.forEach
				(
					e -> e.getRelated(SDecomposes.class, true, SEntity.class, 1, parts)
				);
				entities.addAll(parts);
			}
			else
			{
				// A missing container yields an empty, immutable set, cached like any other, so
				// accept returns false until reset.
				entities = Collections.emptySet();
			}
		}
		return entities;
	}
	static void reset()
	{
		Iterator<ContainerFilter> iterator = filters.values().iterator();
		while(iterator.hasNext())
		{
			ContainerFilter filter = iterator.next();
			SEntity container = filter.getEntity();
			if ((container == null || container.isDeleted()))
			{
                iterator.remove();
			}
			// The cache is cleared on removed filters too, so a caller still holding one
			// recomputes the set.
			filter.entities = null;
		}
	}
	private Object readResolve() throws ObjectStreamException
	{
		ContainerFilter existing = filters.get(id);
		if (existing == null)
		{
			filters.put(id, this);
			existing = this;
		}
		return existing;
	}
	@Override
	public boolean accept(Entity entity)
	{
		return getEntities().contains(entity);
	}

	@Override
	public String toString()
	{
		return "ContainerFilter [" + getEntity() + "]";
	}

}
