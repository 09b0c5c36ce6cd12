/*
 * Accepts an object when any filter in the list accepts it, stopping at the first acceptance; an
 * empty list rejects everything.
 */
package com.renlerex.sae.util;

import java.util.Iterator;

public class ObjectOrFilter extends ObjectCompositeFilter
{
    private static final long serialVersionUID = 5277757561722481451L;

	public boolean accept(Object object)
    {
        boolean value = false;
        
        Iterator enu = filters.iterator();
        
        while (enu.hasNext()) 
        {
            ObjectFilterInterface filter = (ObjectFilterInterface) enu.next();
            
            if (filter.accept(object)){
                value = true;
                break;
            }
        }
        
        return value;
    }
    
    /**
     * Prints as (OR [a, b]), using the list's own toString.
     */
    public String toString()
    {
        return "(OR " + filters + ")";
    }
}
