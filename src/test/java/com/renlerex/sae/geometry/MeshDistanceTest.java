/*
 * Checks the GeomUtils distance functions on meshes fed through TriangleIterator. mesh wraps
 * literal triangle coordinates, square builds a horizontal 1000 × 1000 square from two triangles,
 * and point wraps one point as a triangle with three equal corners. Each test places meshes at
 * known offsets, so the expected distance, nearest points and vertical order can be worked out by
 * hand. Further checks cover the distance to a very short segment in GeomUtils2D and lifting a
 * point onto a slab built by SolidOperation.
 */
package com.renlerex.sae.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.renlerex.saf.plugins.java3dplugin.SingleTriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * Distances between component meshes as the distance rules, the dimensioning and the fall
 * protection rule measure them.
 */
public class MeshDistanceTest
{
    /** Triangles given as nine coordinates each. */
    private static TriangleIterator mesh(final double[]... triangles)
    {
        // An iterator over the given array that supports only the double-precision next. The float
        // and normal variants throw, so any call to them fails the test. reset rewinds the cursor
        // so the same mesh can be walked more than once.
        return new TriangleIterator()
        {
            private int next = 0;

            @Override
            public boolean hasNext()
            {
                return next < triangles.length;
            }

            @Override
            public void next(Point3d p1, Point3d p2, Point3d p3)
            {
                // Reads the triangle at the cursor and advances it. There is no bounds check, so
                // callers must test hasNext first.
                double[] t = triangles[next++];
                p1.set(t[0], t[1], t[2]);
                p2.set(t[3], t[4], t[5]);
                p3.set(t[6], t[7], t[8]);
            }

            @Override
            public void next(Point3f p1, Point3f p2, Point3f p3)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public double next(Vector3d n)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void reset()
            {
                next = 0;
            }

            @Override
            public int size()
            {
                return triangles.length;
            }
        };
    }

    /** A horizontal square x0..x1, y 0..1000 at height z. */
    private static double[][] square(double x0, double x1, double z)
    {
        // Two triangles split along the diagonal from (x0,0) to (x1,1000).
        return new double[][] { { x0, 0, z, x1, 0, z, x1, 1000, z }, { x0, 0, z, x1, 1000, z, x0, 1000, z } };
    }

    private static TriangleIterator point(Point3d p)
    {
        SingleTriangleIterator iterator = new SingleTriangleIterator();
        // All three corners are the same point, so the triangle has no area and acts as a single
        // sample point.
        iterator.set(p, p, p);
        return iterator;
    }

    @Test
    public void verticalDistanceTellsWhichComponentIsAbove()
    {
        // The squares overlap in plan for x 500..1000, so a vertical line there meets z 0 and then
        // z 300, giving a distance of 300.
        GeomUtils.VerticalDistanceInfo info = GeomUtils.verticalDistance(mesh(square(0, 1000, 0)),
                mesh(square(500, 1500, 300)));
        assertEquals(300, info.getAbsDist(), 1e-9);
        assertSame(GeomUtils.VerticalDistanceOrder.SecondAbove, info.getOrder());
        assertEquals(0, info.getP1().z, 1e-9);
        assertEquals(300, info.getP2().z, 1e-9);
        // The two nearest points lie one straight above the other.
        assertEquals(info.getP1().x, info.getP2().x, 1e-9);
        assertEquals(info.getP1().y, info.getP2().y, 1e-9);

        info = GeomUtils.verticalDistance(mesh(square(500, 1500, 300)), mesh(square(0, 1000, 0)));
        assertSame(GeomUtils.VerticalDistanceOrder.FirstAbove, info.getOrder());

        // A beam resting on the slab touches it: distance 0, and the beam still counts as above.
        double[][] beam = { square(500, 1500, 0)[0], square(500, 1500, 0)[1], square(500, 1500, 300)[0],
            square(500, 1500, 300)[1] };
        // The beam has faces at z 0 and z 300 over x 500..1500. Its bottom touches the slab, so
        // the distance is 0, yet the order still names the beam as above.
        info = GeomUtils.verticalDistance(mesh(square(0, 1000, 0)), mesh(beam));
        assertEquals(0, info.getAbsDist(), 1e-9);
        assertSame(GeomUtils.VerticalDistanceOrder.SecondAbove, info.getOrder());

        // A sloped face crossing the slab plane.
        info = GeomUtils.verticalDistance(mesh(square(0, 1000, 0)),
                mesh(new double[] { 100, 100, -100, 900, 100, 100, 100, 900, -100 }));
        // The triangle runs from z −100 to z 100 inside the slab's plan, so it crosses z = 0 and
        // the distance is 0.
        assertEquals(0, info.getAbsDist(), 1e-9);
    }

    @Test
    public void componentsSideBySideHaveNoVerticalDistance()
    {
        // Both points start at (7,7,7) so the test can see they are left untouched when no
        // vertical distance exists.
        Point3d p1 = new Point3d(7, 7, 7);
        Point3d p2 = new Point3d(7, 7, 7);
        // In plan the squares do not overlap (x 0..1000 against 1500..2500), so no vertical line
        // meets both. The result is Double.MAX_VALUE with order None.
        assertEquals(Double.MAX_VALUE,
                GeomUtils.verticalDistance(mesh(square(0, 1000, 0)), mesh(square(1500, 2500, 300)), p1, p2), 0);
        assertSame(GeomUtils.VerticalDistanceOrder.None,
                GeomUtils.verticalDistance(mesh(square(0, 1000, 0)), mesh(square(1500, 2500, 300))).getOrder());
        assertEquals(new Point3d(7, 7, 7), p1);
    }

    @Test
    public void horizontalDistanceFromSampleToWallAtItsHeight()
    {
        // A wall in the plane x = 1000, spanning y 0..1000 and z 0..3000, made of two triangles.
        double[][] wall = { { 1000, 0, 0, 1000, 1000, 0, 1000, 1000, 3000 }, { 1000, 0, 0, 1000, 1000, 3000, 1000, 0, 3000 } };
        Point3d start = new Point3d();
        Point3d end = new Point3d();
        // The sample at (0,500,1000) lies 1000 from the wall. start receives the sample and end
        // its foot on the wall at the same height.
        assertEquals(1000, GeomUtils.horizontalDistance(point(new Point3d(0, 500, 1000)), mesh(wall), start, end), 1e-9);
        assertEquals(new Point3d(0, 500, 1000), start);
        assertEquals(new Point3d(1000, 500, 1000), end);

        // Above the wall top there is nothing at the sample's height.
        assertEquals(Double.MAX_VALUE,
                GeomUtils.horizontalDistance(point(new Point3d(0, 500, 3500)), mesh(wall), start, end), 0);
    }

    @Test
    public void distanceFromSegmentToFace()
    {
        // A right triangle in z = 0 with legs of 1000 along x and y. Its slanted edge is the line
        // x + y = 1000.
        double[] face = { 0, 0, 0, 1000, 0, 0, 0, 1000, 0 };
        Point3d p1 = new Point3d();
        Point3d p2 = new Point3d();
        // A segment given as the degenerate triangle (a, b, a), lying parallel above the face.
        assertEquals(500, GeomUtils.distance(mesh(new double[] { 100, 100, 500, 300, 100, 500, 100, 100, 500 }),
                mesh(face), p1, p2), 1e-9);
        // The nearest face point lies straight below the segment, at z 0.
        assertEquals(0, p2.z, 1e-9);
        assertEquals(p1.x, p2.x, 1e-9);

        // Piercing the face.
        assertEquals(0, GeomUtils.distance(mesh(new double[] { 100, 100, -100, 100, 100, 100, 100, 100, -100 }),
                mesh(face), p1, p2), 1e-9);

        // Beside the face the nearest point lies on its slanted edge.
        assertEquals(200 / Math.sqrt(2), GeomUtils.distance(mesh(new double[] { 600, 600, -50, 600, 600, 50, 600,
            600, -50 }), mesh(face), p1, p2), 1e-9);
        // The vertical segment at (600,600) lies outside, since 600 + 600 > 1000. Its nearest face
        // point is the foot on x + y = 1000, (500,500), where the segment crosses z 0. The
        // distance is √(100² + 100²) = 200/√2 ≈ 141.4.
        assertEquals(500, p2.x, 1e-9);
        assertEquals(500, p2.y, 1e-9);
    }

    @Test
    public void distanceFromPointToVeryShortSegment()
    {
        Point3d nearest = new Point3d();
        // The segment runs from x 100 to 100.01. The point at 105 lies about 5 from it, and the
        // nearest point is about 100, both within 0.02. The function returns the squared distance,
        // hence the square root.
        assertEquals(5, Math.sqrt(GeomUtils2D.pointSegmentDistanceSqr(new Point3d(100, 0, 0),
                new Point3d(100.01, 0, 0), new Point3d(105, 0, 0), nearest)), 0.02);
        assertEquals(100, nearest.x, 0.02);
    }

    @Test
    public void liftOntoTopOfSlab()
    {
        // A triangular prism over the corners (0,0), (0,2000) and (2000,0), extruded 200 along z
        // from z 0, so its top lies at z 200.
        PolygonBrep slab = SolidOperation.createTriangleExtrusion(new Point3d(0, 0, 0), new Point3d(0, 2000, 0),
                new Point3d(2000, 0, 0), new Vector3d(0, 0, 1), 200);
        // (500,500) lies inside the triangle, and lifting moves the point from z −1000 to the top
        // face. The next point, (1000.3,1000.3), lies 0.3·√2 ≈ 0.42 past the edge x + y = 2000 yet
        // is still lifted. At (3000,3000) nothing lies above or below, so z stays 50.
        assertEquals(200, GeomUtils.liftPoint(slab.getPolygonBintree(), new Point(500, 500, -1000)).z, 1e-9);
        // Just outside the slab edge, within the lifting tolerance.
        assertEquals(200, GeomUtils.liftPoint(slab.getPolygonBintree(), new Point(1000.3, 1000.3, 0)).z, 1e-9);
        // Far away nothing is below or above, so the height stays.
        assertEquals(50, GeomUtils.liftPoint(slab.getPolygonBintree(), new Point(3000, 3000, 50)).z, 1e-9);
    }
}
