/*
 * Holds the geometry of one sloped ramp flight between a begin edge and an end edge: both edge
 * segments, their widths and elevations, the slope, the distance between the edge midpoints and
 * the rise. Edge directions and adjacent slabs come from the inherited VerticalAccessElement
 * helpers.
 */
package com.renlerex.saf.plugins.routeplugin.ramp;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.sai.pmi.IComponent;

import javax.vecmath.Vector3d;

public class RampFlight extends VerticalAccessElement
{
    /**
     * Passed to getSegmentNormal in the constructor and returned by reference from getBeginDir, so
     * a caller that modifies the returned vector changes this flight; addRampToGraph copies it
     * before use.
     */
    private final Vector3d beginDir = new Vector3d();
    private final Vector3d endDir = new Vector3d();
    private final Point[] beginSegment;
    private final Point[] endSegment;
    private final double beginWidth;
    private final double endWidth;
    private final double beginElevation;
    private final double endElevation;
    private final double slope;
    private final double length;
    private final double height;

    RampFlight(Point[] beginSegment, Point[] endSegment, double beginElevation, double endElevation, double slope)
    {
        this.beginSegment = GeomUtils.deepCopy(beginSegment);
        this.endSegment = GeomUtils.deepCopy(endSegment);

        Point beginCenter = new Point();
        Point endCenter = new Point();

        // Each edge's midpoint is the reference point for the other edge's direction, and the
        // distance between the midpoints gives length.
        beginCenter.interpolate(beginSegment[0], beginSegment[1], 0.5);
        endCenter.interpolate(endSegment[0], endSegment[1], 0.5);

        getSegmentNormal(beginSegment, endCenter, this.beginDir);
        getSegmentNormal(endSegment, beginCenter, this.endDir);

        this.beginWidth = beginSegment[0].distance(beginSegment[1]);
        this.endWidth = endSegment[0].distance(endSegment[1]);

        this.beginElevation = beginElevation;
        this.endElevation = endElevation;

        // Negative when the end lies below the begin. RampUtils passes the lowest and highest
        // corner elevations, so for flights it builds the height is never negative.
        this.height = this.endElevation - this.beginElevation;
        // Measured between the midpoints as given; RampUtils sets every edge point's z to 0 first,
        // so there this is the plan distance.
        this.length = beginCenter.distance(endCenter);
        // Stored as passed, not derived from height and length; RampUtils passes the plane's
        // horizontal-over-vertical normal ratio.
        this.slope = slope;
    }

    public Vector3d getBeginDir()
    {
        return this.beginDir;
    }

    public double getBeginElevation()
    {
        return this.beginElevation;
    }

    public Point[] getBeginSegment()
    {
        return this.beginSegment;
    }

    public double getBeginWidth()
    {
        return this.beginWidth;
    }


    public Vector3d getEndDir()
    {
        return this.endDir;
    }

    public double getEndElevation()
    {
        return this.endElevation;
    }

    public Point[] getEndSegment()
    {
        return endSegment;
    }

    public double getEndWidth()
    {
        return this.endWidth;
    }

    public double getSlope()
    {
        return this.slope;
    }

    /**
     * Returns the horizontal length of the flight
     * @return the horizontal length of the flight
     */
    public double getLength()
    {
        return this.length;
    }

    /**
     * Returns the vertical height of the flight
     * @return the vertical height of the flight
     */
    public double getHeight()
    {
        return this.height;
    }

    public IComponent[] getBeginSlabs()
    {
        return searchSlab(getBeginSegment(), getBeginDir(), this.beginElevation);
    }

    public IComponent[] getEndSlabs()
    {
        return searchSlab(getEndSegment(), getEndDir(), this.endElevation);
    }
}
