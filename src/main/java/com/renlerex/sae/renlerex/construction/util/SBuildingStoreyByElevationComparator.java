package com.renlerex.sae.renlerex.construction.util;

import com.renlerex.sae.renlerex.construction.SBuildingStorey;

import java.util.Comparator;

public final class SBuildingStoreyByElevationComparator implements Comparator<SBuildingStorey> {
    /**
     * Compares two <code>SBuildingStorey</code>s by comparing their bottom elevation value.
     *
     * @return -1 if s1 is lower than s2, 1 if s1 is higher than s2 and 0 if they are equal
     */
    @Override
    public int compare( SBuildingStorey s1, SBuildingStorey s2 ) {
        double  z1 = s1.bottomElevation.getDoubleValue();
        double  z2 = s2.bottomElevation.getDoubleValue();
        // Exact double equality: storeys at equal elevation compare as 0, and a sorted set keeps
        // only one of them.
        if( z1 == z2 ) {
            return 0;
        }
        else if( z1 < z2 ) {
            return -1;
        }
        else {
            return 1;
        }
    }   
}
