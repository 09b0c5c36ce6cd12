/*
 * Accepts entities whose id is in a fixed set of component ids, with one shared filter per
 * distinct set. The ids are copied and sorted into an IDArray, which serves as the map key. The
 * filter keeps that same array, so accept can binary-search it and readResolve can rebuild the key
 * to find the registered instance.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sai.pmi.IComponent;

import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

final class ComponentFilter implements EntityFilterInterface
{
	private static final long serialVersionUID = -225832070568235525L;
	private static final class IDArray
	{
		private final int[] ids;
		private IDArray(int[] ids)
		{
			this.ids = ids;
		}
		private IDArray(Collection<? extends IComponent>components)
		{
			//Make a copy
			int i=0;
			this.ids = new int[components.size()];
			for(IComponent component : components)
			{
				this.ids[i++] = component.getId();
			}
			// Sorting makes the key independent of the collection's order, so {3,1} and {1,3} both
			// become [1,3], and binarySearch in accept relies on it.
			Arrays.sort(this.ids);
		}
	    @Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(ids);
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
			IDArray other = (IDArray)obj;
			if (!Arrays.equals(ids, other.ids))
				return false;
			return true;
		}
	}
	//This will make all the filters singletons. NOTE! The order of the components does
    //influence the hashcode, so they should be sorted first.
	private static HashMap<IDArray, ComponentFilter> filters = new HashMap<IDArray, ComponentFilter>();
	private final int[] ids;
	
	private ComponentFilter(int[] ids)
	{
		this.ids = ids;
	}
	static ComponentFilter create(Collection<? extends IComponent>components)
	{
		IDArray array = new IDArray(components);
		ComponentFilter filter = filters.get(array);
		if (filter == null)
		{
			filter = new ComponentFilter(array.ids);
			filters.put(array, filter);
		}
		return filter;
	}

	private Object readResolve() throws ObjectStreamException
	{
		// The ids are already sorted, having come from the IDArray built in create.
		IDArray array = new IDArray(ids);
		ComponentFilter filter = filters.get(array);
		if (filter == null)
		{
			filters.put(array, this);
			filter = this;
		}
		return filter;
	}
	
	
	@Override
	public boolean accept(Entity entity)
	{
		// A non-negative index means the id was found; an empty id set accepts nothing.
		int index = Arrays.binarySearch(ids, entity.getId());
		return index >= 0;
	}

}
