/*
 * Orders SpaceTypeNameAreaObject instances by name, then by area. Any other pair of objects is
 * ordered by comparing their toString results.
 */
package com.renlerex.constraints.construction;

import java.util.Comparator;

class SpaceTypeNameAreaObjectComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        if (o1 instanceof SpaceTypeNameAreaObject && o2 instanceof SpaceTypeNameAreaObject)
        {
            String name1 = ((SpaceTypeNameAreaObject) o1).getSpaceName();
            String name2 = ((SpaceTypeNameAreaObject) o2).getSpaceName();
            // Names are compared case-sensitively and must not be null. Equal names fall back to
            // ascending area.
            if (name1.equals(name2))
                return Double.compare(((SpaceTypeNameAreaObject) o1).getArea(), ((SpaceTypeNameAreaObject) o2).getArea());
            else
                return name1.compareTo(name2);
        }
        
        // Used when either argument is not a SpaceTypeNameAreaObject.
        return o1.toString().compareTo(o2.toString());
    }
}
