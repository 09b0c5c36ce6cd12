/*
 * Samples points spread evenly along segments; each point keeps the segment it came from and works
 * out that segment's right-hand normal through EdgeInformation.calculateRight only when first
 * asked, then reuses it.
 */
package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.sae.geometry.Point;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

class SamplePoint extends Point
{
    private static final long serialVersionUID = 1L;

    Point[] segment;

    /**
     * Lazily calculated normal of the segment.
     */
    Vector3d n = null;

    SamplePoint(Point p, Point[] seg)
    {
        super(p);
        segment = seg;
    }

    public Vector3d getNormal()
    {
        if (n == null) {
            Vector3d right = EdgeInformation.calculateRight(segment[0], segment[1]);
            n = right;
        }
        return n;
    }

    static ArrayList<SamplePoint> calculateSamplePoints(ArrayList<Point[]> segments, double samplePointDistance)
    {
        Point point = new Point();
        ArrayList<SamplePoint> samplePoints = new ArrayList<SamplePoint>();
        for (Point[] segment : segments) {
            double len = segment[0].distance(segment[1]);
            // Each segment gets round(len / samplePointDistance) points, at least one, each placed
            // at the middle of an equal part: a 10-long segment with distance 4 gives 3 points at
            // fractions 1/6, 1/2 and 5/6.
            int numPoints = (int) Math.max(1, Math.round(len / samplePointDistance));
            for (int i = 0; i < numPoints; i++) {
                point.interpolate(segment[0], segment[1], (i + 0.5) / numPoints);
                samplePoints.add(new SamplePoint(point, segment));
            }
        }
        return samplePoints;
    }
}
