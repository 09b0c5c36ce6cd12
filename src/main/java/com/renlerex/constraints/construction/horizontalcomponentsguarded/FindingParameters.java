package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.sae.redox.EntityFilterInterface;

/**
 * Class for holding parameters needed for finding lacking guards.
 */
public class FindingParameters
{
    double maxHorVertGap;
    double maxFallingHeight;
    double maxHorHorGap;
    EntityFilterInterface verticalEntitiesFilter;
    EntityFilterInterface horizontalEntitiesFilter;
    double vertComponentMinHeight;
    double horizontalTolerance;
    double maxVertVertGap;
    
    /**
     * Get the distance between checked sample points.
     */
    public double getSamplePointDistance()
    {
        // Half the smaller gap, but at least 100. Example: gaps 1000 and 600 give 300; gaps 300
        // and 150 give 100.
        return Math.max(0.5 * Math.min(this.maxHorHorGap, this.maxHorVertGap), 100); 
    }
}
