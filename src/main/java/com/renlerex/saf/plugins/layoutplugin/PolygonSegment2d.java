/*
 * Merges a polygon's edges into collinear segments and ranks them longest first. findSegments
 * walks the closed ring and skips edges shorter than minLength. Its HashMap matches an edge to an
 * existing segment by direction and line position, and combine then stretches that segment instead
 * of storing a new one. Edges with opposite directions never match.
 */
package com.renlerex.saf.plugins.layoutplugin;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;

import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Vector3d;

public final class PolygonSegment2d implements Comparable<PolygonSegment2d>
{
    private final Point startPoint;
    private final Point endPoint;
    private final Vector3d dir;
    private double length;

    public static PolygonSegment2d[] findSegments(Point[] polygon, double minLength)
    {
        HashMap<PolygonSegment2d, PolygonSegment2d> map = new HashMap<>(polygon.length);
        double minLengthSqr = minLength * minLength;

        for (int i = 0; i < polygon.length; ++i) {
            Point p1 = polygon[i];
            Point p2 = polygon[(i + 1) % polygon.length];
            if (p1.distanceSquared(p2) >= minLengthSqr) {
                PolygonSegment2d s = new PolygonSegment2d(p1, p2);
                PolygonSegment2d mapped = map.get(s);
                if (mapped != null){
                    mapped.combine(p1);
                    mapped.combine(p2);
                } else {
                    map.put(s, s);
                }
            }
        }
        PolygonSegment2d[] array = map.values().toArray(new PolygonSegment2d[map.size()]);
        Arrays.sort(array); // sort by length descending
        return array;
    }

    private PolygonSegment2d(Point p1, Point p2)
    {
        startPoint = new Point(p1);
        endPoint = new Point(p2);
        dir = new Vector3d();
        dir.sub(p2, p1);
        length = dir.length();
        dir.scale(1.0 / length);
    }

    public Point getStartPoint()
    {
        return startPoint;
    }

    public Point getEndPoint()
    {
        return endPoint;
    }

    /**
     * Projects p onto the unit direction from the start point. A negative projection moves the
     * start back; a projection past length moves the end. For example, start (0, 0), length 1000
     * and p = (2000, 0.5) give length 2000.
     */
    private void combine(Point p)
    {
        double dot = (p.x - startPoint.x) * dir.x + (p.y - startPoint.y) * dir.y;
        if (dot < 0) {
            startPoint.set(p);
            length += -dot;
        } else if (dot > length) {
            endPoint.set(p);
            length = dot;
        }
    }

    public double getLength()
    {
        return length;
    }

    @Override
    public int hashCode()
    {
        // Only the direction, rounded to 0.01 steps, is hashed. equals additionally requires the
        // other start point to lie within 1.0 of this line.
        final double factor = 100.0; // quantizes the direction components
        return (int) (dir.x * factor + 0.5) * 673 +
               (int) (dir.y * factor + 0.5) * 1373 +
               (int) (dir.z * factor + 0.5) * 1973;
    }

    @Override
    public boolean equals(Object obj)
    {
        PolygonSegment2d other = (PolygonSegment2d) obj;
        return this == other || // reference compare
               GeomUtils2D.epsilonEquals(dir, other.dir, 0.001) &&
               GeomUtils2D.pointLineDistance(startPoint, endPoint, other.startPoint) < 1.0;
    }

    // descending order of length
    @Override
    public int compareTo(PolygonSegment2d other)
    {
        return -Double.compare(getLength(), other.getLength());
    }
}
