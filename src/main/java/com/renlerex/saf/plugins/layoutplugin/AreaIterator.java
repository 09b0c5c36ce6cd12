/*
 * Walks the outline of a java.awt.geom Area one path segment at a time, reporting each segment's
 * first coordinate pair as a point with z = 0. The tuple-filling next reads the current segment
 * and then advances; the Object next wraps the same step in a new Point.
 */
package com.renlerex.saf.plugins.layoutplugin;

import com.renlerex.sae.geometry.Point;

import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.Iterator;

import javax.vecmath.Tuple3d;

/**
 * Iterator over the points of an area's path. {@link #next(Tuple3d)} sets the given tuple
 * instead of allocating a new point.
 */
public class AreaIterator
    implements Iterator
{
    private final PathIterator pathIterator;
    /**
     * Six doubles hold the most coordinates PathIterator.currentSegment writes, which is for a
     * cubic segment.
     */
    private final double[] points = new double[6];


    public AreaIterator(Area awtArea)
    {
        pathIterator = awtArea.getPathIterator(null);
    }


    @Override
    public boolean hasNext()
    {
        return !pathIterator.isDone();
    }


    public void next(Tuple3d t)
    {
        // A close segment writes no coordinates, so the previous segment's point is reported
        // again; for curve segments only the first control point is used.
        pathIterator.currentSegment(points);
        pathIterator.next();
        t.set(points[0], points[1], 0.0);
    }


    @Override
    public Object next()
    {
        Point p = new Point();
        next(p);
        return p;
    }


    @Override
    public void remove()
    {
        throw new RuntimeException("remove for AreaIterator is not implemented");
    }
}
