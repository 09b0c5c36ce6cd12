/*
 * Pairs an entity with a DimensionRequirement, a Dim and a min flag. Entries sort by entity
 * display name, then surface side, then surface, then Dim in reverse order, and finally by min,
 * with false before true.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.sae.renlerex.SEntity;

final class IssueInfo implements Comparable<IssueInfo> {
    final SEntity entity;
    final DimensionRequirement req;
    final Dim dim;
    final boolean min;

    IssueInfo(SEntity entity, DimensionRequirement req, Dim dim, boolean min) {
        super();
        this.entity = entity;
        this.req = req;
        this.dim = dim;
        this.min = min;
    }

    @Override
    public int compareTo(IssueInfo other) {
        int result = entity.getDisplayName().compareTo(other.entity.getDisplayName());
        if (result != 0) {
            return result;
        } else {
            result = req.surfaceSide.compareTo(other.req.surfaceSide);
            if (result != 0) {
                return result;
            } else {
                result = req.surface.compareTo(other.req.surface);
                if (result != 0) {
                    return result;
                } else {
                    // The comparison is negated, so larger Dim values sort first.
                    result = -dim.compareTo(other.dim);
                    if (result != 0) {
                        return result;
                    } else {
                        // Entries with min false sort before those with min true.
                        return (min == other.min) ? 0 : (min ? 1 : -1);
                    }
                }
            }
        }
    }
}
