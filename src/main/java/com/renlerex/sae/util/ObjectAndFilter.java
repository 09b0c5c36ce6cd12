/*
 * Accepts an object only when every filter in the list accepts it, stopping at the first
 * rejection; an empty list accepts everything.
 */
package com.renlerex.sae.util;

import java.util.Iterator;

public class ObjectAndFilter extends ObjectCompositeFilter
{
    private static final long serialVersionUID = -8929735651058871274L;

	public boolean accept(Object object)
    {
        boolean value = true;
        
        Iterator enu = filters.iterator();
        
        while (enu.hasNext()) 
        {
            ObjectFilterInterface filter = (ObjectFilterInterface) enu.next();
            
            if (filter.accept(object) == false){
                value = false;
                break;
            }
        }
        
        return value;
    }
    
    /**
     * Prints as (AND [a, b]), using the list's own toString.
     */
    public String toString()
    {
        return "(AND " + filters + ")";
    }
}
