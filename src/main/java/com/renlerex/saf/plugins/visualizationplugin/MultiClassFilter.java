package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

import java.util.HashSet;

/**
 * Accepts entities having classes which in the list of classes
 */
public class MultiClassFilter implements EntityFilterInterface
{
	private static final long serialVersionUID = -1426551377256906788L;

	/**
	 * An empty set accepts nothing.
	 */
	private final HashSet<Class<? extends Entity>> classes = new HashSet<Class<? extends Entity>>();
	/**
	 * Add an Entity class to filter.  This method does <strong>not</strong> add its
	 * subclasses
	 * @param clazz the class
	 */
	public void addClass(Class<? extends Entity> clazz)
	{
		this.classes.add(clazz);
	}
	@Override
	public boolean accept(Entity entity)
	{
		// getClass gives the exact runtime class, so an entity of a subclass is rejected unless
		// that subclass was added.
		return classes.contains(entity.getClass());
	}

}
