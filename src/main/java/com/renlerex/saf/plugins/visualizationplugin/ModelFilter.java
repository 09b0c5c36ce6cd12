/*
 * Accepts entities belonging to one model, compared by model id, with one shared filter per id
 * held in a static map that create fills and readResolve consults. getEntity looks the model up by
 * that id in a given array.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.construction.SModel;

import java.io.ObjectStreamException;
import java.util.HashMap;

final class ModelFilter extends WithIdFilter<SModel>
{
	private static final long serialVersionUID = 1497510337868362468L;
	private static HashMap<Integer, ModelFilter> filters 
	= new HashMap<Integer, ModelFilter>();

	private ModelFilter(SModel model)
	{
		super(model);
	}

	/**
	 * Returns the shared filter for the model, creating it when needed. Instantiate
	 * from this method, in stead of the constructor.
	 * @param model
	 * @return the filter
	 */
	static ModelFilter create(SModel model)
	{
		final Integer key = model.getId();
		ModelFilter existing = filters.get(key);
		if (existing == null)
		{
			existing = new ModelFilter(model);
			filters.put(key, existing);
		}
		return existing;
	}

	private Object readResolve() throws ObjectStreamException
	{
		ModelFilter existing = filters.get(id);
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
		// Ids are compared rather than model objects, so any model instance carrying the same id
		// matches.
		return entity.getModel().getId() == this.id;
	}
	@Override
	public String toString()
	{
		return "ModelFilter ["+ getEntity() +"]";
	}

	@Override
	public SModel getEntity(SModel[] models)
	{
		// Returns the first model with a matching id, or null when none matches or the array is
		// empty.
		for(int i=0; i<models.length; i++)
		{
			if (models[i].getId() == this.id)
			{
				return models[i];
			}
		}
		return null;
	}
}
