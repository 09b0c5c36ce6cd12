/*
 * Holds the ordered list of child filters that the AND and OR subclasses test in accept. The list
 * keeps duplicates and insertion order, and getFilters hands out the live list, so changes made
 * through it affect later accept calls.
 */
package com.renlerex.sae.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectCompositeFilter implements ObjectFilterInterface
{
    private static final long serialVersionUID = -5163007851307175642L;
	protected ArrayList filters;
    
    public ObjectCompositeFilter()
    {
        filters = new ArrayList(3);
    }
    
    public boolean addFilter(ObjectFilterInterface filter)
    {
        return filters.add(filter);
    }
    
    public boolean removeFilter(ObjectFilterInterface filter)
    {
        return filters.remove(filter);
    }
    
    public int getSize()
    {
        return filters.size();
    }

    public void clear()
    {
        filters.clear();
    }
    
    public List getFilters()
    {
        return filters;
    }
}
