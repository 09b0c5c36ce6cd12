/*
 * Checks the plan-level helpers of GeomUtils, RotatingCalipers and GeomUtils2D on small footprints
 * whose answers can be worked out by hand. The helpers covered are minimum bounding boxes, face
 * areas, uncovered and shared boundary segments, one-dimensional interval booleans, circle
 * detection, arc direction and polyline cleaning. p builds points in the XY plane at z = 0. length
 * adds up segment lengths, so results made of several pieces can be checked by their total.
 */
package com.renlerex.sae.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Point3d;

import org.junit.Test;

/**
 * Plan geometry of footprints and profiles as the space, wall and coverage rules use it.
 */
public class FootprintGeometryTest
{
    private static Point p(double x, double y)
    {
        return new Point(x, y, 0);
    }

    /**
     * Adds up the distance between points [0] and [1] of each segment. Any further points in a
     * segment are ignored.
     */
    private static double length(Point[][] segments)
    {
        double length = 0;
        for (Point[] segment : segments)
        {
            length += segment[0].distance(segment[1]);
        }
        return length;
    }

    @Test
    public void minimumBoxOfTurnedWallFootprint()
    {
        // Turning the 4000 × 200 wall by 30 degrees makes it lie off the axes, so the box only
        // comes out 200 by 4000 if the search finds the wall's own direction. The point on the top
        // edge and the point inside must not change it.
        double c = Math.cos(Math.PI / 6), s = Math.sin(Math.PI / 6);
        double[][] xy = { { 0, 0 }, { 4000, 0 }, { 4000, 200 }, { 2000, 200 }, { 0, 200 }, { 1000, 100 } };
        Point[] footprint = new Point[xy.length];
        for (int i = 0; i < xy.length; i++)
        {
            // Standard rotation: x' = x·cos − y·sin, y' = x·sin + y·cos.
            footprint[i] = p(c * xy[i][0] - s * xy[i][1], s * xy[i][0] + c * xy[i][1]);
        }
        Point[] box = GeomUtils.minimumAreaBoundingBox2d(footprint);
        assertEquals(4, box.length);
        assertEquals(200, RotatingCalipers.getShorterBoundingBoxSegmentLength(box), 1e-6);
        assertEquals(4000, RotatingCalipers.getLongerBoundingBoxSegmentLength(box), 1e-6);
    }

    @Test
    public void uprightFaceAreaLessItsHole()
    {
        Point[] outer = { new Point(0, 0, 0), new Point(0, 3000, 0), new Point(0, 3000, 2000), new Point(0, 0, 2000) };
        Point[] hole = { new Point(0, 1000, 500), new Point(0, 2000, 500), new Point(0, 2000, 1500),
            new Point(0, 1000, 1500) };
        // The face lies in the plane x = 0, so its area is measured in its own plane: 3000 × 2000
        // = 6e6, less the 1000 × 1000 hole, gives 5e6. The hole is passed as a list of Object.
        assertEquals(5e6, new Polygon(outer, Arrays.asList((Object) hole)).getArea(), 1e-6);
        // Seen from above the face has no area.
        assertEquals(0, GeomUtils.polygonAreaXY(outer), 1e-9);
    }

    @Test
    public void spaceSidesNotCoveredByWalls()
    {
        Point[] space = { p(0, 0), p(5000, 0), p(5000, 4000), p(0, 4000) };
        Point[][] walls = {
            // along the bottom side 50 away: covers it from 0 to 3000
            { p(-100, -50), p(3000, -50) },
            // 80 away from the right side, beyond the tolerance
            { p(5080, 0), p(5080, 4000) },
            // close to the top side but askew
            { p(0, 4010), p(5000, 3950) },
            // a wall footprint whose face lies on the left side from 1000 up
            { p(-200, 1000), p(0, 1000), p(0, 4000), p(-200, 4000) } };
        // Expected uncovered lengths: bottom 3000..5000 = 2000; the whole right side, 4000,
        // because 80 exceeds the tolerance of 60; the whole top, 5000, because the wall there is
        // askew; and the left side 0..1000 = 1000. The total is 12000.
        Point[][] open = GeomUtils.findSegmentsNotCoveredBySegments(space, walls, 60, 5);
        assertEquals(2000 + 4000 + 5000 + 1000, length(open), 1e-6);
        // The first result piece is the bottom side beyond the wall end, from (3000,0) to
        // (5000,0).
        assertTrue(open[0][0].epsilonEquals(p(3000, 0), 1e-9) && open[0][1].epsilonEquals(p(5000, 0), 1e-9));

        ArrayList<Point[]> shared = new ArrayList<>();
        // On the x axis, 0..1000 and 400..1500 share 400..1000, one piece of length 600.
        GeomUtils.getSharedSegments(Arrays.asList(new Point[][] { { p(0, 0), p(1000, 0) } }),
                Arrays.asList(new Point[][] { { p(400, 0), p(1500, 0) } }), shared, 1.0, 0.001);
        assertEquals(1, shared.size());
        assertEquals(600, shared.get(0)[0].distance(shared.get(0)[1]), 1e-9);
    }

    @Test
    public void heightLeftUncoveredAndSegmentOverlaps()
    {
        // Element height 0..3000 covered by components spanning -100..1000 and 2500..3500.
        Collection<Point[]> heights = new ArrayList<>();
        // Worked case: 0..3000 less −100..1000 leaves 1000..3000. Less 2500..3500, given end
        // first, that leaves 1000..2500: one piece of length 1500.
        heights.add(new Point[] { p(0, 0), p(3000, 0) });
        heights = GeomUtils.boolean1d(heights, p(-100, 0), p(1000, 0), 'c');
        heights = GeomUtils.boolean1d(heights, p(3500, 0), p(2500, 0), 'c');
        assertEquals(1, heights.size());
        assertEquals(1500, length(heights.toArray(new Point[0][])), 1e-9);

        // 0..1000 and 800..200 intersect in 200..800, returned in the first segment's direction.
        Point[][] overlap = GeomUtils.boolean1d(p(0, 0), p(1000, 0), p(800, 0), p(200, 0), 'i');
        assertArrayEquals(new Point[] { p(200, 0), p(800, 0) }, overlap[0]);
        // Segments that only touch do not overlap.
        assertNull(GeomUtils.boolean1d(p(0, 0), p(1000, 0), p(1000, 0), p(2000, 0), 'i'));
    }

    @Test
    public void circularFootprints()
    {
        // Circle centred at (100,200) with radius 150. isCircular writes the centre it finds into
        // the given point.
        Point[] circle = GeomUtils.getCirclePoints(100, 200, 150);
        Point3d center = new Point3d();
        assertTrue(GeomUtils.isCircular(circle, center));
        assertEquals(100, center.x, 1e-6);
        assertEquals(200, center.y, 1e-6);
        assertEquals(150, center.distance(circle[0]), 1e-6);

        // Sixteen points around a 1000 square, four on each side starting at a corner. They are
        // evenly spread but not circular.
        Point[] square = new Point[16];
        for (int i = 0; i < 4; i++)
        {
            square[i] = p(i * 250, 0);
            square[4 + i] = p(1000, i * 250);
            square[8 + i] = p(1000 - i * 250, 1000);
            square[12 + i] = p(0, 1000 - i * 250);
        }
        // A null centre is accepted when only the yes/no answer is wanted.
        assertFalse(GeomUtils.isCircular(square, null));
        Point[] almostStraight = new Point[10];
        for (int i = 0; i < 10; i++)
        {
            // A zig-zag of 0.01 in y over 900 in x. Its bend is far too small to count as a
            // circle.
            almostStraight[i] = p(i * 100, i % 2 * 0.01);
        }
        assertFalse(GeomUtils.isCircular(almostStraight, null));
    }

    @Test
    public void arcRunsTheGivenWay()
    {
        // Both arcs run from (100,0) to (0,100) on a radius-100 circle about the origin, and the
        // flag picks the way round. The counter-clockwise arc stays in the first quadrant and
        // measures a quarter of 2π·100 = 50π ≈ 157. The clockwise arc goes three quarters of the
        // way round, through the third quadrant.
        Point[] ccw = GeomUtils.getCirclePoints(100, 0, 0, 100, 0, 0, 100, true);
        Point[] cw = GeomUtils.getCirclePoints(100, 0, 0, 100, 0, 0, 100, false);
        assertTrue(ccw[0].epsilonEquals(p(100, 0), 1e-9) && ccw[ccw.length - 1].epsilonEquals(p(0, 100), 1e-9));
        assertTrue(cw[0].epsilonEquals(p(100, 0), 1e-9) && cw[cw.length - 1].epsilonEquals(p(0, 100), 1e-9));
        for (Point q : ccw)
        {
            assertTrue(q.x > -1e-9 && q.y > -1e-9);
        }
        assertTrue(cw[cw.length / 2].x < 0 && cw[cw.length / 2].y < 0);
        // An open arc is measured along its points only.
        assertEquals(Math.PI * 50, GeomUtils2D.polylineLength(ccw), 1.0);
    }

    @Test
    public void footprintCleaningKeepsItClosed()
    {
        // (0.5,0) lies within 1.0 of (0,0), and (1000,0) lies on the straight run from (0,0) to
        // (2000,0). The last point repeats the first to close the footprint.
        Point[] footprint = { p(0, 0), p(0.5, 0), p(1000, 0), p(2000, 0), p(2000, 1000), p(0, 1000), p(0, 0) };
        // With tolerance 1.0, seven points become six: only (0.5,0) goes, and the closing repeat
        // stays equal to the first point.
        Point[] filtered = GeomUtils.filterPolyline(footprint, 1.0, false);
        assertEquals(6, filtered.length);
        assertTrue(filtered[0].equals(filtered[5]));
        // The two-argument form with 100 also drops (1000,0), leaving the four corners plus the
        // closing repeat.
        assertArrayEquals(new Point[] { p(0, 0), p(2000, 0), p(2000, 1000), p(0, 1000), p(0, 0) },
                GeomUtils.filterPolyline(footprint, 100));
    }
}
