/*
 * Triangulates a planar 3D polygon with holes by ear clipping in a 2D projection. triangulate
 * projects outer and holes into Vertex rings along the dominant normal axis and winds the holes
 * opposite to the outer ring. It then splices each hole in through bridge so that one ring
 * remains, and clipEars cuts corners off that ring, emitting triangles made of the input Vec3
 * objects.
 */
package com.renlerex.geometry.triangulation;

import com.renlerex.geometry.vectorcalculus.Vec3;
import com.renlerex.sae.geometry.GeomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Vector3d;

/**
 * Ear-clipping triangulation of a planar polygon with holes. The holes are first joined to the
 * outer boundary by bridge edges, then ears are cut off the single boundary left.
 */
public final class Triangulation
{
    /**
     * Largest product of outer points and holes left to the Java3D triangulator.
     */
    private static final int MAX_JAVA3D_COMPLEXITY = 1000;

    private Triangulation()
    {
    }

    /**
     * Whether a polygon of numPoints outer points and numHoles holes is small enough for the
     * Java3D triangulator; bigger ones go through triangulate.
     */
    public static boolean usesJava3dTriangulation(int numPoints, int numHoles)
    {
        // The test is on the product, so 200 points with 5 holes gives 1000 and passes, while 201
        // points with 5 holes fails; with no holes the product is 0, so any size passes.
        return numPoints * numHoles <= MAX_JAVA3D_COMPLEXITY;
    }

    /**
     * Adds to triangles the triangles covering outer minus the holes, wound like outer. Holes
     * must lie inside outer and not cross each other.
     */
    public static void triangulate(List<Vec3> outer, List<List<Vec3>> holes, List<Vec3[]> triangles)
    {
        Vector3d normal = new Vector3d();
        List<Vec3> outerPoints = open(outer);
        // Fewer than three distinct points, or no normal from GeomUtils, adds no triangles.
        if (outerPoints.size() < 3 || !GeomUtils.polygonNormal(outerPoints.toArray(new Vec3[0]), false, normal))
        {
            return;
        }
        double ax = Math.abs(normal.x), ay = Math.abs(normal.y), az = Math.abs(normal.z);
        // Drops the axis where the normal is largest in size; ties go to x, then y, so a normal of
        // (1, 1, 0) drops x.
        int drop = (ax >= ay && ax >= az) ? 0 : (ay >= az ? 1 : 2);
        // A negative normal on the dropped axis means the projection is seen from behind; swapping
        // the two projected coordinates mirrors it and so reverses its winding.
        boolean flip = (drop == 0 ? normal.x : drop == 1 ? normal.y : normal.z) < 0;
        List<Vertex> ring = vertices(outerPoints, drop, flip);
        List<List<Vertex>> holeRings = new ArrayList<>();
        for (List<Vec3> hole : holes)
        {
            List<Vertex> holeRing = vertices(open(hole), drop, flip);
            if (holeRing.size() >= 3)
            {
                // Holes are made clockwise, opposite to the outer ring, so that after splicing,
                // the region stays on the left of every edge, which clipEars needs because it only
                // emits left-turning corners.
                if (signedArea(holeRing) > 0)
                {
                    Collections.reverse(holeRing);
                }
                holeRings.add(holeRing);
            }
        }
        // Rightmost holes are bridged first, by largest projected x; later holes are still passed
        // to bridge so that the bridge edge avoids them, while earlier ones are already part of
        // ring.
        holeRings.sort((h1, h2) -> Double.compare(maxX(h2).x, maxX(h1).x));
        for (int i = 0; i < holeRings.size(); i++)
        {
            bridge(ring, holeRings.get(i), holeRings.subList(i + 1, holeRings.size()));
        }
        clipEars(ring, triangles);
    }

    private static final class Vertex
    {
        final Vec3 p;
        final double x, y;

        Vertex(Vec3 p, double x, double y)
        {
            this.p = p;
            this.x = x;
            this.y = y;
        }

        boolean samePlace(Vertex o)
        {
            // Exact coordinate match, used to skip the doubled bridge endpoints in the crossing
            // and ear tests.
            return x == o.x && y == o.y;
        }
    }

    private static List<Vec3> open(List<Vec3> polygon)
    {
        int n = polygon.size();
        // A last vertex equal to the first within GeomUtils.epsilon is dropped, so there is no
        // zero-length closing edge.
        return (n > 1 && polygon.get(0).epsilonEquals(polygon.get(n - 1), GeomUtils.epsilon)) ? polygon.subList(0, n - 1)
                : polygon;
    }

    /**
     * Projection dropping the dominant normal axis, flipped so that outer runs counterclockwise.
     */
    private static List<Vertex> vertices(List<Vec3> points, int drop, boolean flip)
    {
        List<Vertex> result = new ArrayList<>(points.size());
        for (Vec3 p : points)
        {
            // The kept axes follow the cyclic order (y, z), (z, x), (x, y), which keeps the
            // winding as seen from the positive dropped axis.
            double x = drop == 0 ? p.y : drop == 1 ? p.z : p.x;
            double y = drop == 0 ? p.z : drop == 1 ? p.x : p.y;
            result.add(flip ? new Vertex(p, y, x) : new Vertex(p, x, y));
        }
        return result;
    }

    private static double cross(Vertex a, Vertex b, Vertex c)
    {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    private static double signedArea(List<Vertex> ring)
    {
        double area = 0;
        for (int i = 0; i < ring.size(); i++)
        {
            Vertex a = ring.get(i), b = ring.get((i + 1) % ring.size());
            // Shoelace sum, positive for counterclockwise rings; the square (0,0), (1,0), (1,1),
            // (0,1) sums to 2, which is halved to 1.
            area += a.x * b.y - b.x * a.y;
        }
        return area / 2;
    }

    private static Vertex maxX(List<Vertex> ring)
    {
        Vertex max = ring.get(0);
        for (Vertex v : ring)
        {
            if (v.x > max.x)
            {
                max = v;
            }
        }
        return max;
    }

    /**
     * Joins the hole to the ring through the nearest ring vertex that sees its rightmost vertex.
     */
    private static void bridge(List<Vertex> ring, List<Vertex> hole, List<List<Vertex>> otherHoles)
    {
        Vertex m = maxX(hole);
        int start = hole.indexOf(m);
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < ring.size(); i++)
        {
            candidates.add(i);
        }
        // Ring vertices are tried nearest to m first; the nearest one stays the target if none
        // passes every test.
        candidates.sort((i, j) -> Double.compare(distanceSquared(ring.get(i), m), distanceSquared(ring.get(j), m)));
        int target = candidates.get(0);
        for (int i : candidates)
        {
            if (insideWedge(ring, i, m) && !crossesAny(ring.get(i), m, ring) && !crossesAny(ring.get(i), m, hole)
                    && otherHoles.stream().noneMatch(h -> crossesAny(ring.get(i), m, h)))
            {
                target = i;
                break;
            }
        }
        List<Vertex> insert = new ArrayList<>(hole.size() + 2);
        // The hole is walked from m all the way round back to m, then the ring vertex is repeated.
        // A hole of 4 vertices therefore inserts 6, and the ring reads ..., R, m, h1, h2, h3, m,
        // R, ...; the two coincident pairs form the bridge edges.
        for (int k = 0; k <= hole.size(); k++)
        {
            insert.add(hole.get((start + k) % hole.size()));
        }
        insert.add(ring.get(target));
        ring.addAll(target + 1, insert);
    }

    private static double distanceSquared(Vertex a, Vertex b)
    {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    /**
     * Whether the direction from ring vertex i to m runs into the polygon.
     */
    private static boolean insideWedge(List<Vertex> ring, int i, Vertex m)
    {
        int n = ring.size();
        Vertex a = ring.get((i + n - 1) % n), r = ring.get(i), b = ring.get((i + 1) % n);
        boolean left1 = cross(a, r, m) > 0, left2 = cross(r, b, m) > 0;
        // At a convex corner m must lie left of both edges, and at a reflex corner left of either.
        return cross(a, r, b) >= 0 ? left1 && left2 : left1 || left2;
    }

    private static boolean crossesAny(Vertex p, Vertex q, List<Vertex> ring)
    {
        for (int i = 0; i < ring.size(); i++)
        {
            Vertex a = ring.get(i), b = ring.get((i + 1) % ring.size());
            // Edges touching the segment's end positions are skipped, and zero products count, so
            // merely touching another edge also counts as crossing.
            if (!a.samePlace(p) && !a.samePlace(q) && !b.samePlace(p) && !b.samePlace(q)
                    && cross(p, q, a) * cross(p, q, b) <= 0 && cross(a, b, p) * cross(a, b, q) <= 0)
            {
                return true;
            }
        }
        return false;
    }

    private static void clipEars(List<Vertex> ring, List<Vec3[]> triangles)
    {
        // The search for the next ear starts where the last vertex was removed, because after the
        // removal index clip holds the following vertex.
        int i = 0;
        while (ring.size() > 3)
        {
            int n = ring.size();
            int clip = -1;
            for (int k = 0; k < n && clip < 0; k++)
            {
                int j = (i + k) % n;
                Vertex a = ring.get((j + n - 1) % n), b = ring.get(j), c = ring.get((j + 1) % n);
                double area = cross(a, b, c);
                // A zero-area corner, such as a doubled bridge vertex or a collinear point, is
                // removed without emitting a triangle.
                if (area == 0 || (area > 0 && isEar(a, b, c, ring)))
                {
                    clip = j;
                }
            }
            if (clip < 0)
            {
                // When no ear is found, a vertex is removed anyway so that the loop ends; it
                // yields a triangle only if its corner turns left.
                clip = i % n;
            }
            Vertex a = ring.get((clip + n - 1) % n), b = ring.get(clip), c = ring.get((clip + 1) % n);
            if (cross(a, b, c) > 0)
            {
                triangles.add(new Vec3[] { a.p, b.p, c.p });
            }
            ring.remove(clip);
            i = clip;
        }
        if (ring.size() == 3 && cross(ring.get(0), ring.get(1), ring.get(2)) > 0)
        {
            triangles.add(new Vec3[] { ring.get(0).p, ring.get(1).p, ring.get(2).p });
        }
    }

    private static boolean isEar(Vertex a, Vertex b, Vertex c, List<Vertex> ring)
    {
        for (Vertex v : ring)
        {
            // A ring vertex lying on the triangle's edge also blocks the ear, since the tests
            // allow zero.
            if (!v.samePlace(a) && !v.samePlace(b) && !v.samePlace(c) && cross(a, b, v) >= 0 && cross(b, c, v) >= 0
                    && cross(c, a, v) >= 0)
            {
                return false;
            }
        }
        return true;
    }
}
