/*
 * Holds a flat ramp landing as a footprint polygon at one elevation. The Area constructor reduces
 * the area to its convex hull; the other keeps the given array itself, which RampUtils fills with
 * a plane's bounding rectangle.
 */
package com.renlerex.saf.plugins.routeplugin.ramp;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;

import java.awt.geom.Area;

public class RampLanding extends VerticalAccessElement
{
    private final Point[] footprint;
    private final double elevation;

    RampLanding(Area area, double elevation)
    {
        this.footprint = LayoutPlugin.areaToConvexHull(area);
        this.elevation = elevation;
    }

    RampLanding(Point[] footprint, double elevation)
    {
        this.footprint = footprint;
        this.elevation = elevation;
    }

    public Point[] getFootprint()
    {
        return this.footprint;
    }

    public double getElevation()
    {
        return this.elevation;
    }

}
