package com.renlerex.geometry.algorithms;

import com.renlerex.geometry.vectorcalculus.Vec3;
import com.renlerex.sae.geometry.GeomUtils;

import java.util.List;

import javax.vecmath.Point3d;

/**
 * Tests on planar polygons given as closed vertex lists, the last vertex joining the first.
 */
public final class Polygon3dUtils
{
    private Polygon3dUtils()
    {
    }

    /**
     * Whether an edge of polygon comes within tolerance of an edge of one of the polygons.
     */
    public static boolean polygonEdgeIntersectsPolygonEdges(List<Vec3> polygon, List<List<Vec3>> polygons,
            double tolerance)
    {
        for (List<Vec3> other : polygons)
        {
            if (edgesIntersect(polygon, other, tolerance))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the edges of any two of the polygons come within tolerance of each other.
     */
    public static boolean polygonsEdgesIntersect(List<List<Vec3>> polygons, double tolerance)
    {
        for (int i = 0; i < polygons.size(); i++)
        {
            if (polygonEdgeIntersectsPolygonEdges(polygons.get(i), polygons.subList(i + 1, polygons.size()), tolerance))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether every vertex of inner lies inside outer.
     */
    public static boolean polygonInPolygon(List<Vec3> inner, List<Vec3> outer)
    {
        return GeomUtils.polygonInPolygon(inner, outer);
    }

    private static boolean edgesIntersect(List<Vec3> a, List<Vec3> b, double tolerance)
    {
        Point3d p = new Point3d();
        Point3d q = new Point3d();
        for (int i = 0; i < a.size(); i++)
        {
            for (int j = 0; j < b.size(); j++)
            {
                if (GeomUtils.segmentSegmentDistance(a.get(i), a.get((i + 1) % a.size()), b.get(j),
                        b.get((j + 1) % b.size()), p, q) <= tolerance)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
