/*
 * Builds one OR filter whose branches are AND filters, one branch per entity class that has at
 * least one include filter. A first pass groups the include filters by class and adds each new
 * branch to this filter. A second pass wraps each exclude filter in a NotFilter and adds it to the
 * matching branches. The passes must run in this order, because an exclude can only attach to
 * branches that already exist.
 */
package com.renlerex.saf.plugins.filteringplugin;

import com.renlerex.sae.redox.AndFilter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.NotFilter;
import com.renlerex.sae.redox.OrFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Merges multiple filters of the same entity class together.
 *
 */
public class TotalFilter extends OrFilter
{
    private static final long serialVersionUID = 4846709707210727214L;

    public TotalFilter()
    {
        super();
    }

    public TotalFilter(ClassAndPropertyFilter... filters)
    {
        this(Arrays.asList(filters));
    }

    /**
     * Each AndFilter is added to this OR filter as soon as it is created, so filters added to it
     * later still show up in the result. Class keys match by equality, so include filters for the
     * same class share one branch.
     */
    public TotalFilter(List<ClassAndPropertyFilter> filters)
    {
        super();
        // Map heterogeneous filters by entity class
        HashMap<Class<?>, AndFilter> includeFilters = new HashMap<Class<?>, AndFilter>();
        for (ClassAndPropertyFilter filter : filters)
        {
            if (filter.getFilterState() == ClassAndPropertyFilter.FilterState.include)
            {
                AndFilter andFilter = includeFilters.get(filter.getClazz());
                if (andFilter == null)
                {
                    andFilter = new AndFilter();
                    addFilter(andFilter);
                    includeFilters.put(filter.getClazz(), andFilter);
                }
                andFilter.addFilter(filter);
            }
        }
        // Handle exclude
        for (ClassAndPropertyFilter filter : filters)
        {
            if (filter.getFilterState() == ClassAndPropertyFilter.FilterState.exclude)
            {
                Class<?> clazz = filter.getClazz();
                // An exclude on Entity.class is negated into every branch. Any other exclude goes
                // only into the Entity.class branch and its own class branch, and it is dropped if
                // neither exists. Example: include A, include Entity and exclude A give (A and not
                // excl) or (Entity and not excl).
                if (clazz == Entity.class)
                {
                    for (AndFilter andFilter : includeFilters.values())
                    {
                        andFilter.addFilter(new NotFilter(filter));
                    }
                }
                else
                {
                    AndFilter andFilter = includeFilters.get(Entity.class);
                    if (andFilter != null)
                    {
                        andFilter.addFilter(new NotFilter(filter));
                    }
                    andFilter = includeFilters.get(clazz);
                    if (andFilter != null)
                    {
                        andFilter.addFilter(new NotFilter(filter));
                    }
                }
            }
        }
    }
}
