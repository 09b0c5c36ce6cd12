package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;

import java.util.List;

/**
 * {@code LackingGuard} describes what is lacking in the given component.
 */
public class LackingGuard
{
    /**
     * The lists are stored as given, not copied, so later changes made by the caller show through
     * the getters.
     */
    private final List<Point> failingSegments;
    private final LackingGuardType type;
    private final List<Entity> related;

    /**
     * Constructor for the {@link LackingGuard}.
     * @param entity The relevant {@code SEntity}
     * @param failingPolylines The failing polylines
     * @param problemType The {@link LackingGuardType}
     * @param relatedComponents The list of entities related to this {@link LackingGuard}
     */
    public LackingGuard(
        SEntity entity,
        List<Point> failingPolylines,
        LackingGuardType problemType,
        List<Entity> relatedComponents)
    {
        failingSegments = failingPolylines;
        type = problemType;
        related = relatedComponents;
    }

    /**
     * ModelValueCalculator reads the first two points of this list. A guard with related
     * components therefore needs at least two points here.
     */
    List<Point> getFailingPolylines()
    {
        return failingSegments;
    }

    public LackingGuardType getType()
    {
        return type;
    }

    /**
     * Returns the list of entities related to this {@link LackingGuard}
     * @return The list of related {@link Entity}
     */
    public List<Entity> getRelated()
    {
        return related;
    }
}
