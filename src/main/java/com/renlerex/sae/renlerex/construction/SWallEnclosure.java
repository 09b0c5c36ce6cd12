package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;

import java.util.Comparator;
import java.util.SortedSet;

/**
 * An SWallEnclosure represents a grouping for walls that are
 * considered to comprise an enclosure.
 */
public class SWallEnclosure extends SEntity
{
    static final long serialVersionUID = -3053578259989387373L;
    
    /**
     * Created on first request and shared by all callers afterwards.
     */
    private static Comparator wallEnclosureComparator = null;
    
    /** Private constructor. */
    private SWallEnclosure()
    {
    }
   
    /** 
     * Returns a comparator that can be used for comparing wall enclosure objects. 
     * The comparison is based on the number of the storey the enclosure relates to.
     * 
     * @return the wall enclosure comparator object.
     */
    public static Comparator getWallEnclosureComparator()
    {
        if (wallEnclosureComparator == null)
        {
            wallEnclosureComparator = new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    int result;
                    // Two enclosures are ordered by storey number. Any other pair, or an enclosure
                    // without a storey, is ordered by toString.
                    if (o1 instanceof SWallEnclosure && o2 instanceof SWallEnclosure)
                    {
                        SortedSet stories1 =
                            ((SWallEnclosure) o1).getRelated(SContains.class, false,
                                SBuildingStorey.class);
                        SortedSet stories2 =
                            ((SWallEnclosure) o2).getRelated(SContains.class, false,
                                SBuildingStorey.class);

                        // If either enclosure has no storey, both fall back to toString order.
                        if (stories1.isEmpty() || stories2.isEmpty())
                        {
                            result = o1.toString().compareTo(o2.toString());
                        }
                        else
                        {
                            // Uses the first storey of each sorted set. Example: storey 3 against
                            // storey 1 gives 2, so the first enclosure sorts after the second.
                            result =
                                ((SBuildingStorey) stories1.first()).number.getIntValue()
                                    - ((SBuildingStorey) stories2.first()).number.getIntValue();
                        }
                    }
                    else
                    {
                        result = o1.toString().compareTo(o2.toString());
                    }

                    return result;
                }
            };
        }
        
        return wallEnclosureComparator;
    }
}
