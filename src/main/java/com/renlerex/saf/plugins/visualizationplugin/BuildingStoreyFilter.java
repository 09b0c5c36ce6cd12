/*
 * Filters entities by the building storey that contains them, keeping one shared filter per storey
 * in a static map keyed by StoreyKey. The key holds model id, storey id, truncated bottom
 * elevation and name. It indexes the map and also serves as a class filter to find the storey
 * again in a model when the inherited lookup returns nothing. Openings are judged by the element
 * they void, and reset and readResolve keep the map in step with deleted storeys and deserialised
 * copies.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.WithClassFilter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;

import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;

public class BuildingStoreyFilter extends ContainerFilter
{
    private static final long serialVersionUID = 3987478668845018777L;
	private StoreyKey storeyKey;

	/**
	 * Equality uses only model id and storey id, while accept also matches by elevation and name,
	 * so the map key and the search criterion differ.
	 */
	private static class StoreyKey extends WithClassFilter<SBuildingStorey>
	{

		private static final long serialVersionUID = 12428232982465000L;
		private int modelId;
		private int id;
		private int elevation;
		private String name;

		StoreyKey(SBuildingStorey storey)
		{
			super(SBuildingStorey.class);
			modelId = storey.getModel().getId();
			id = storey.getId();
			// The cast truncates toward zero: elevations 3.7 and 3.2 both give 3, and -0.5 gives
			// 0.
			elevation = (int)storey.bottomElevation.getDoubleValue();
			name = storey.name.getStringValue();
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + id;
			result = prime * result + modelId;
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			StoreyKey other = (StoreyKey)obj;
			if (id != other.id)
				return false;
			if (modelId != other.modelId)
				return false;
			return true;
		}

		@Override
		public boolean accept(Entity entity)
		{
			SBuildingStorey other = (SBuildingStorey)entity;
			// A storey in the same model matches when its id or its truncated elevation equals the
			// key's, and then only if its name is equal as well, with a null name matching only a
			// null name.
			if (other.getModel().getId() == modelId &&
					(id == other.getId() || elevation == (int)other.bottomElevation.getDoubleValue()))
			{
				return name != null ?
						name.equals(other.name.getStringValue()) : (null == other.name.getStringValue());
			}
			return false;
		}

		@Override
		public String toString()
		{
			return "StoreyKey [modelId=" + modelId + ", id=" + id + ", elevation=" + elevation + ", name=" + name + "]";
		}
	}

	private static HashMap<StoreyKey, BuildingStoreyFilter> filters
	= new HashMap<StoreyKey, BuildingStoreyFilter>();



	private BuildingStoreyFilter(SBuildingStorey storey)
	{
		super(storey);
		this.storeyKey = new StoreyKey(storey);
	}

	/**
	 * Returns the shared filter for the storey, creating it when needed. Instantiate
	 * from this method, in stead of the constructor.
	 * @param storey
	 * @return the filter
	 */
	static BuildingStoreyFilter create(SBuildingStorey storey)
	{
		// Storeys with the same model id and storey id give equal keys and so share one filter.
		final StoreyKey key = new StoreyKey(storey);
		BuildingStoreyFilter existing = filters.get(key);
		if (existing == null)
		{
			existing = new BuildingStoreyFilter(storey);
			filters.put(key, existing);
		}
		return existing;
	}

	@Override
	public boolean accept(Entity entity)
	{
		// Openings are filtered by their hosting object instead of their own placement
		if (entity instanceof SOpening)
		{
			// Only the first related entity in sorted order is tested, SVoids is tried before
			// SPartiallyVoids, and an opening with neither is tested itself.
			SortedSet<Entity> related = entity.getRelated(SVoids.class, true, Entity.class);
			if (!related.isEmpty())
				return super.accept(related.first());
			related = entity.getRelated(SPartiallyVoids.class, true, Entity.class);
			if(!related.isEmpty())
				return super.accept(related.first());
		}
		return super.accept(entity);
	}

	static void reset()
	{
		// This map is separate from ContainerFilter's, whose static reset never visits it. Every
		// storey filter loses its cached set, and those whose storey is null or deleted are also
		// removed.
		Iterator<BuildingStoreyFilter> iterator = filters.values().iterator();
		while (iterator.hasNext())
		{
			BuildingStoreyFilter filter = iterator.next();
			SEntity container = filter.getEntity();
			if ((container == null || container.isDeleted()))
			{
				iterator.remove();

				// A deleted container relates no entities, so drop the reference
				filter.entity = null;
			}
			filter.entities = null;
		}
	}

	@Override
	protected SEntity getEntity(SModel[] models)
	{
		SEntity found = super.getEntity(models);
		if (found == null)
		{
			for(int i=0; i<models.length; i++)
			{
				// Only the first model whose id equals the key's model id is searched, and the
				// result is null when no model matches.
				if (models[i].getId() == storeyKey.modelId)
				{
					found = models[i].find(SBuildingStorey.class, storeyKey);
					return found;
				}
			}
		}
		return found;
	}

	private Object readResolve() throws ObjectStreamException
	{
		// Returns the instance already registered for an equal key, so a deserialised filter does
		// not duplicate one made by create.
		BuildingStoreyFilter existing = filters.get(storeyKey);
		if (existing == null)
		{
			filters.put(storeyKey, this);
			existing = this;
		}

		return existing;
	}

	@Override
	public String toString()
	{
		return super.toString() + " " + storeyKey.toString();
	}
}
