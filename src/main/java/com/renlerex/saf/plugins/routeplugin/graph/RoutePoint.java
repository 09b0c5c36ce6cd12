package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;

import java.io.Serializable;

public class RoutePoint
    extends Point
    implements Serializable
{
    static final long serialVersionUID = -7367661990049670390L;
    private static final double TOLERANCE = 0.1;

    protected RoutePoint()
    {
    }

    public RoutePoint(Point point)
    {
        super(point);
    }

    public RoutePoint(double x, double y, double z)
    {
        super(x, y, z);
    }

    /**
     * Tests whether this point is approximately equal to another point.<br>
     * 
     * Tolerance of 0.1 is used in comparing the points.
     * 
     * @param point the point which this point is to be tested for approximate equality.
     * @return True if the two points approximately equal, false otherwise.
     */
    public boolean epsilonEquals(RoutePoint point)
    {
        // Points within TOLERANCE (0.1) of each other count as equal. This relation is not
        // transitive, so it cannot stand in for equals() or hashCode().
        return GeomUtils2D.epsilonEquals(this, point, TOLERANCE);
    }

    public boolean isDeleted()
    {
        // Plain route points are never deleted; subclasses override this to follow the model
        // object they belong to.
        return false;
    }
}
