/*
 * Triangulates a 100 by 100 square cap with two square holes and checks the triangles for
 * orientation, total area and coverage of the holes. It also checks the Polygon3dUtils tests for
 * holes crossing or touching the profile edges, crossing each other, or lying inside or outside
 * the profile. All polygons lie in the z = 0 plane.
 */
package com.renlerex.geometry.triangulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.geometry.algorithms.Polygon3dUtils;
import com.renlerex.geometry.vectorcalculus.Vec3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * Caps of extrusions with holes: the hole checks and the triangulation of the cap.
 */
public class TriangulationTest
{
    /**
     * The corners run counterclockwise when seen from +z.
     */
    private static List<Vec3> square(double x0, double y0, double size)
    {
        return Arrays.asList(new Vec3(x0, y0, 0), new Vec3(x0 + size, y0, 0), new Vec3(x0 + size, y0 + size, 0),
                new Vec3(x0, y0 + size, 0));
    }

    @Test
    public void capWithTwoHolesIsCoveredOnce()
    {
        // Two 20 by 20 holes, at x 20..40 and x 60..80, both within y 40..60.
        List<List<Vec3>> holes = Arrays.asList(square(20, 40, 20), square(60, 40, 20));
        List<Vec3[]> triangles = new ArrayList<>();
        Triangulation.triangulate(square(0, 0, 100), holes, triangles);
        double area = 0;
        Vector3d n = new Vector3d();
        // The cross product of two edges has a z equal to twice the triangle's signed area.
        // Requiring it to be non-negative keeps every triangle facing +z, and summing half of it
        // gives the covered area.
        for (Vec3[] t : triangles)
        {
            Vector3d a = new Vector3d(t[1]);
            a.sub(t[0]);
            Vector3d b = new Vector3d(t[2]);
            b.sub(t[0]);
            n.cross(a, b);
            assertTrue(n.z >= 0);
            area += n.z / 2;
            // A triangle's centroid lies inside it, so a centroid inside a hole would mean that
            // triangle covers the hole.
            Vec3 centroid = new Vec3((t[0].x + t[1].x + t[2].x) / 3, (t[0].y + t[1].y + t[2].y) / 3, 0);
            for (List<Vec3> hole : holes)
            {
                assertFalse(Polygon3dUtils.polygonInPolygon(Collections.singletonList(centroid), hole));
            }
        }
        // Expected area is 100 * 100 less two holes of 20 * 20: 10000 - 800 = 9200. Overlapping
        // triangles would raise this sum.
        assertEquals(10000 - 800, area, 1e-9);
    }

    @Test
    public void holesTouchingOrLeavingTheProfile()
    {
        List<Vec3> profile = square(0, 0, 100);
        // A hole at 20..40 stays clear of the edges. A hole at 80..100 touches the profile edge x
        // = 100, and that counts as an intersection at tolerance 0.001.
        assertFalse(Polygon3dUtils.polygonEdgeIntersectsPolygonEdges(profile, Arrays.asList(square(20, 20, 20)), 0.001));
        assertTrue(Polygon3dUtils.polygonEdgeIntersectsPolygonEdges(profile, Arrays.asList(square(80, 20, 20)), 0.001));
        // Squares at 20..40 and 30..50 overlap, so their edges cross.
        assertTrue(Polygon3dUtils.polygonsEdgesIntersect(Arrays.asList(square(20, 20, 20), square(30, 30, 20)), 0.001));
        assertTrue(Polygon3dUtils.polygonInPolygon(square(20, 20, 20), profile));
        // A square at 90..110 extends past x = 100, so it is not inside the profile.
        assertFalse(Polygon3dUtils.polygonInPolygon(square(90, 20, 20), profile));
    }
}
