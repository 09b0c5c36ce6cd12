/*
 * Checks the solid and plane operations the clash and containment rules rest on, on shapes small
 * enough to work out by hand. These are intersection volume, volume of a box built face by face,
 * halfspace normals, point-in-solid classification, triangle crossing, and moving points onto a
 * sloped plane. prism builds the shared test solid, a right-triangle extrusion. The expected
 * volumes, 0.25 and 1.0 for solids of 2.5e8 and 1e9 cubic coordinate units, show that getVolume
 * reports volume divided by 1e9.
 */
package com.renlerex.sae.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * Intersections and containment of solids and planes that the clash and containment rules rest
 * on.
 */
public class SolidGeometryTest
{
    /**
     * A right triangle with legs of 1000 on x and y, extruded from z to z + height. Its volume is
     * 1000·1000/2·height.
     */
    private static PolygonBrep prism(double z, double height)
    {
        return SolidOperation.createTriangleExtrusion(new Point3d(0, 0, z), new Point3d(0, 1000, z),
                new Point3d(1000, 0, z), new Vector3d(0, 0, 1), height);
    }

    @Test
    public void overlapOfTwoSolids()
    {
        // The prisms overlap for z 500..1000, giving 500,000 × 500 = 2.5e8, which getVolume
        // reports as 0.25.
        PolygonBrep overlap = new SolidOperation(prism(0, 1000), prism(500, 1000), SolidOperation.Type.Intersection)
                .operate();
        assertEquals(0.25, overlap.getVolume(), 1e-6);
    }

    @Test
    public void volumeOfBoxWithQuadFaces()
    {
        // The six quads of a unit cube, scaled by 1000 below, give a volume of 1e9, reported as
        // 1.0.
        double[][][] faces = { { { 0, 0, 0 }, { 0, 1, 0 }, { 1, 1, 0 }, { 1, 0, 0 } },
            { { 0, 0, 1 }, { 1, 0, 1 }, { 1, 1, 1 }, { 0, 1, 1 } },
            { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 0, 1 }, { 0, 0, 1 } },
            { { 0, 1, 0 }, { 0, 1, 1 }, { 1, 1, 1 }, { 1, 1, 0 } },
            { { 0, 0, 0 }, { 0, 0, 1 }, { 0, 1, 1 }, { 0, 1, 0 } },
            { { 1, 0, 0 }, { 1, 1, 0 }, { 1, 1, 1 }, { 1, 0, 1 } } };
        PolygonBrep box = new PolygonBrep();
        for (double[][] face : faces)
        {
            Point3d[] quad = new Point3d[4];
            for (int i = 0; i < 4; i++)
            {
                quad[i] = new Point3d(face[i]);
                quad[i].scale(1000);
            }
            box.addPolygon(quad, null, null, null);
        }
        assertEquals(1.0, box.getVolume(), 1e-6);
    }

    /**
     * Halfspace(0, 0, −1, −3000) must keep its normal pointing down (z = −1) rather than flipping
     * it.
     */
    @Test
    public void halfspaceFacingDownKeepsItsSide()
    {
        // The plane z = 3000 with its normal pointing down.
        assertEquals(-1, new Halfspace(0, 0, -1, -3000).getNormal().z, 1e-9);
    }

    @Test
    public void pointInsideOutsideAndOnSolid()
    {
        PolygonBrep solid = prism(0, 1000);
        // 'i' means inside. (900,900) gives 'o' because x + y > 1000. (200,200,1000) gives 's'
        // because it lies on the top face.
        assertEquals('i', MathUtils.pointInShape(new Point3d(200, 200, 500), solid));
        assertEquals('o', MathUtils.pointInShape(new Point3d(900, 900, 500), solid));
        assertEquals('s', MathUtils.pointInShape(new Point3d(200, 200, 1000), solid));
    }

    @Test
    public void crossingAndParallelFaces()
    {
        // upright passes through z = 0 at x 200, inside flat, so the two cross. above is parallel
        // to flat and 10 higher, so it does not.
        Point3d[] flat = { new Point3d(0, 0, 0), new Point3d(1000, 0, 0), new Point3d(0, 1000, 0) };
        Point3d[] upright = { new Point3d(200, 200, -500), new Point3d(200, 200, 500), new Point3d(200, 900, 0) };
        Point3d[] above = { new Point3d(0, 0, 10), new Point3d(1000, 0, 10), new Point3d(0, 1000, 10) };
        Vector3d n1 = new Vector3d(), n2 = new Vector3d(), n3 = new Vector3d();
        // triangleCrossProduct fills the normals that triangleTriangleCross3d takes, together with
        // the tolerance 0.001.
        GeomUtils.triangleCrossProduct(flat[0], flat[1], flat[2], n1);
        GeomUtils.triangleCrossProduct(upright[0], upright[1], upright[2], n2);
        GeomUtils.triangleCrossProduct(above[0], above[1], above[2], n3);
        assertTrue(IntersectionUtils.triangleTriangleCross3d(flat, upright, n1, n2, 0.001));
        assertFalse(IntersectionUtils.triangleTriangleCross3d(flat, above, n1, n3, 0.001));
    }

    @Test
    public void movingPointsOntoSlopedPlane()
    {
        Point3d origin = new Point3d();
        // A roof plane through the origin with normal (0,−1,1): its points satisfy z = y.
        Vector3d roof = new Vector3d(0, -1, 1);
        // (0,100,0) moved along +z meets z = y at z 100, so the distance is 100.
        assertEquals(100, GeomUtils.pointPlaneProjectedDistanceSigned(new Point3d(0, 100, 0), new Vector3d(0, 0, 1),
                origin, roof), 1e-9);
        // (0,0,50) moved along +y reaches y = 50, so the distance is 50. Moved along x, y and z
        // never change, so the plane is never reached and 0 comes back.
        assertEquals(50, GeomUtils.pointPlaneProjectedDistanceSigned(new Point3d(0, 0, 50), new Vector3d(0, 1, 0),
                origin, roof), 1e-9);
        // Along the eaves the roof is never reached.
        assertEquals(0, GeomUtils.pointPlaneProjectedDistanceSigned(new Point3d(0, 0, 50), new Vector3d(1, 0, 0),
                origin, roof), 1e-9);

        // A corner below the roof is found going up, not going down.
        Point up = GeomUtils.linePlaneIntersect3d(origin, roof, new Point(0, 100, 0), new Vector3d(0, 0, 1));
        // Going up from (0,100,0), the line meets z = y at z 100.
        assertEquals(100, up.z, 1e-9);
        // Going down, the plane at z 100 lies behind the start, so the result is null: only the
        // given direction counts.
        assertNull(GeomUtils.linePlaneIntersect3d(origin, roof, new Point(0, 100, 0), new Vector3d(0, 0, -1)));
        // A segment must reach the plane.
        assertEquals(100, GeomUtils.linePlaneIntersect3d(origin, roof, new Point(0, 100, -500), new Point(0, 100,
                500)).z, 1e-9);
        // The segment from z −500 to z 50 ends before z 100, so it has no intersection.
        assertNull(GeomUtils.linePlaneIntersect3d(origin, roof, new Point(0, 100, -500), new Point(0, 100, 50)));
    }
}
