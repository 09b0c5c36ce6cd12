/*
 * Accepts entities whose id is in a set filled by addEntity or addId. addEntity reports whether
 * the id was new, and a duplicate is stored once.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

import java.util.HashSet;

/**
 * Accepts entities listed in a set
 */
public class MultiEntityFilter implements EntityFilterInterface 
{
	private static final long serialVersionUID = -1406439950345238129L;

	private final HashSet<Integer> ids = new HashSet<Integer>();

	public boolean addEntity(Entity entity)
	{
		return this.ids.add(entity.getId());
	}
	@Override
	public boolean accept(Entity entity)
	{
		// Matching is by id alone, with no check of the entity's model.
		return ids.contains(entity.getId());
	}
	public void addId(int id)
	{
		this.ids.add(id);
	}

	@Override
	public String toString()
	{
		return this.getClass().getSimpleName() + ids.toString();
	}
}
