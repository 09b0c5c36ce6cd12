/*
 * Holds one editable size requirement for a surface on a given surface side: optional min and max
 * values plus flags telling whether each bound is in use. The panels in this package read and
 * write the package-visible min and max fields directly, and a null bound means no value has been
 * entered.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.constraints.construction.componentinsidecomponentrule.ComponentInsideComponentRule.Surface;
import com.renlerex.constraints.construction.componentinsidecomponentrule.ComponentInsideComponentRule.SurfaceSide;

public final class DimensionRequirement {
    final Surface surface;
    final SurfaceSide surfaceSide;
    
    /**
     * Indicating whether the min value is used or not.
     */
    boolean minActive = false;
    /**
     * Indicating whether the max value is used or not.
     */
    boolean maxActive = false;
    
    Double min;
    Double max;

    DimensionRequirement(Surface surface, SurfaceSide surfaceSide, Double min, Double max) {
        super();
        this.surface = surface;
        this.surfaceSide = surfaceSide;
        this.min = min;
        this.max = max;
    }

    public void setMinActive(boolean newMinActive) {
        this.minActive = newMinActive;
    }

    public void setMaxActive(boolean newMaxActive) {
        this.maxActive = newMaxActive;
    }
    
    @Override
    public String toString() {
        // Null bounds print as the text null, for example "<surface> <side> null-5.0".
        return surface + " " + surfaceSide + " " + min + "-" + max;
    }

    public Double getMax() {
        return max;
    }
    
    public Double getMin() {
        return min;
    }
}
