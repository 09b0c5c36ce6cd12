package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SSpace;

/**
 * Instances of this class represent a vertex in the route graph within a space.
 */
public class SpaceVertex
    extends RoutePoint
{
    private static final long serialVersionUID = 714884161758965038L;
    private final SSpace space;

    /**
     * Constructs a vertex within a space.
     *
     * @param point The point of the vertex.
     * @param space The space in which the vertex is located.
     */
    public SpaceVertex(Point point, SSpace space)
    {
        super(point);
        // The space may be null; isDeleted() then reports false.
        this.space = space;
    }

    /**
     * @return The space in which the vertex is located.
     */
    public SSpace getSpace()
    {
        return space;
    }

    @Override
    public boolean isDeleted()
    {
        // The vertex is deleted exactly when its space is deleted; a null space never is.
        return space != null && space.isDeleted();
    }
}
