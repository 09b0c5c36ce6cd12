package com.renlerex.constraints.construction;

import com.renlerex.sae.renlerex.construction.SBuildingStorey;

import java.util.Comparator;

/**
 * A class implementing the Comparator interface to be used in sorting
 * SpaceTypesOnStorey objects into correct order.
 */
class SpaceCountsOnEachBuildingStoreyReportComparator implements Comparator<Object>
{

    /**
     * {@inheritDoc}
     */
    public int compare(Object o1, Object o2)
    {
        // Only SpaceTypesOnStorey objects are to be compared
        if (o1 instanceof SpaceTypesOnStorey && o2 instanceof SpaceTypesOnStorey) {
            // First compare the storeys
            SBuildingStorey sto1 = ((SpaceTypesOnStorey) o1).getStorey();
            SBuildingStorey sto2 = ((SpaceTypesOnStorey) o2).getStorey();
            // Within one storey, rows are ordered by space type, then by space name.
            if (sto1.equals(sto2)) {
                // Storeys are the same, compare next spacetypes
                String st1 = ((SpaceTypesOnStorey) o1).getSpaceType();
                String st2 = ((SpaceTypesOnStorey) o2).getSpaceType();
                if (st1.equals(st2)) {
                    // Spacetypes are the same, compare spacenames
                    String sn1 = ((SpaceTypesOnStorey) o1).getSpaceName();
                    String sn2 = ((SpaceTypesOnStorey) o2).getSpaceName();
                    return sn1.compareTo(sn2);
                } else {
                    // Spacetypes not same, compare spacetype strings
                    return st1.compareTo(st2);
                }
            } else {
                // Storeys not the same, compare storey numbers

                // If storey numbers equal, use the elevation...
                int nu1 = sto1.number.getIntValue();
                int nu2 = sto2.number.getIntValue();
                if (nu1 == nu2) {
                    // numbers same, use elevation
                    double z1 = sto1.bottomElevation.getDoubleValue();
                    double z2 = sto2.bottomElevation.getDoubleValue();
                    if (z1 == z2) {
                        // Distinct storeys with the same number and elevation return 0. Space type
                        // and name are not consulted.
                        return 0;
                    }
                    return z1 < z2 ? -1 : 1;
                } else {
                    return (nu1 - nu2);
                }
            }
        } else {
            // Can't compare others
            return 0;
        }
    }
}
