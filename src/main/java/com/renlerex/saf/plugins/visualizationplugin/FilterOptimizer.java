/*
 * Rewrites a filter tree so that, under an Or, all model, layer, class and container filters of
 * one kind collapse into a single multi filter that accepts a match on any of their values.
 * Children of an And are kept as they are, and nested composites under either are optimised
 * recursively. A result holding exactly one filter is unwrapped to that filter, and composites
 * other than Or and And are returned unchanged.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.AndFilter;
import com.renlerex.sae.redox.CompositeFilter;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.OrFilter;

import java.util.List;

/**
 * Merges sibling filters of the same kind under an Or filter into one multi filter.
 */
public class FilterOptimizer
{

	static EntityFilterInterface optimize(CompositeFilter filter)
	{
		CompositeFilter optimized = null;
		if (filter instanceof OrFilter)
		{
			optimized = new OrFilter();
			optimizeFilters(filter.getFilters(), optimized.getFilters());
		}
		else if (filter instanceof AndFilter)
		{
			optimized = new AndFilter();
			// Merging is limited to Or, since a multi filter accepts an entity matching any
			// member, whereas an And would require all of them.
			optimizeChildren(filter.getFilters(), optimized.getFilters());
		}
		if (optimized != null)
		{
			// For example Or(ModelFilter 1) yields the MultiModelFilter itself rather than an Or
			// around it.
			if (optimized.getSize() == 1)
				return optimized.getFilters().get(0);
			return optimized;
		}
		return filter;
	}
	/**
	 * Keeps every filter as it is, in order, and optimises nested composites recursively.
	 */
	private static void optimizeChildren(List<EntityFilterInterface> in,
			List<EntityFilterInterface> out)
	{
		for (EntityFilterInterface f : in)
		{
			EntityFilterInterface optimized = (f instanceof CompositeFilter) ? optimize((CompositeFilter)f) : null;
			out.add((optimized != null) ? optimized : f);
		}
	}
	static void optimizeFilters(List<EntityFilterInterface> in,
			List<EntityFilterInterface> out)
	{
		MultiModelFilter multiModelFilter = null;
		MultiLayerFilter multiLayerFilter = null;
		MultiClassFilter multiClassFilter = null;
		MultiContainerFilter multiContainerFilter = null;

		for (EntityFilterInterface f : in)
		{
			if (f instanceof ModelFilter)
			{
				if (multiModelFilter == null)
				{
					multiModelFilter = new MultiModelFilter();
					// The multi filter is inserted where the first filter of its kind appears, so
					// Or(Model 1, Layer x, Model 2) becomes Or(MultiModel{1,2}, MultiLayer{x}).
					out.add(multiModelFilter);
				}
				multiModelFilter.addId(((ModelFilter)f).getId());
			}
			else if (f instanceof LayerFilter)
			{
				if (multiLayerFilter == null)
				{
					multiLayerFilter = new MultiLayerFilter();
					out.add(multiLayerFilter);
				}
				multiLayerFilter.addLayer(((LayerFilter)f).getLayer());
			}
			else if (f instanceof ClassFilter)
			{
				if (multiClassFilter == null)
				{
					multiClassFilter = new MultiClassFilter();
					out.add(multiClassFilter);
				}
				multiClassFilter.addClass(((ClassFilter)f).getClazz());
			}
			else if (f instanceof ContainerFilter)
			{
				if (multiContainerFilter == null)
				{
					multiContainerFilter = new MultiContainerFilter();
					out.add(multiContainerFilter);
				}
				multiContainerFilter.add((ContainerFilter)f);
			}
			else if (f instanceof CompositeFilter)
			{
				EntityFilterInterface optimized = optimize((CompositeFilter)f);
				out.add((optimized != null) ? optimized : f);
			}
			else
				out.add(f);
		}
	}
}
