package com.renlerex.constraints.construction.generalinterferencerule;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;

public class VerticalProtusionMatcher extends SpecialCaseGeometryMatcher
{
    protected VerticalProtusionMatcher(final SEntity component1, final SEntity component2)
    {
        super(component1, component2);
        this.horizontal = false;
    }

    @Override
    public boolean matches()
    {
        SEntity first = this.component1;
        SEntity rect = this.component2;
        if (isRectangularProjection(rect)) {
            FootprintInfo fi = getFootprintInfo(first);
            Point[] line = fi.getLongerBBSegment();
            // The default point is the local origin, so transforming it gives the entity's
            // placement origin, used as the plane's anchor.
            Point3d lineFirstPoint = new Point3d();
            first.getGeometry().getTransformation().transform(lineFirstPoint);
            Area rectProjection = getProjectAreaOnPlaneDefinedByLine(rect, lineFirstPoint, line);
            if (!rectProjection.isEmpty()) {
                Area entityProjection = getProjectAreaOnPlaneDefinedByLine(first, lineFirstPoint, line);
                // Argument order matters: the rectangular component's projection is the area
                // above, the first component's the area below.
                return isSameElevation(entityProjection, rectProjection) ? true : lowerPartIsWithinTolerance(rectProjection,
                    entityProjection);
            }
        }
        return false;
    }

    private boolean isSameElevation(Area entityProjection, Area rectProjection)
    {
        Point[] aPoly = getLowestPolygon(entityProjection);
        Point[] bPoly = getLowestPolygon(rectProjection);
        double aLimit = getSmallestY(aPoly);
        double bLimit = getSmallestY(bPoly);
        // Equal elevation means the lowest points agree after rounding, so tiny float differences
        // still count as equal.
        return (getRoundedLength(bLimit - aLimit) == 0d);
    }

    private boolean isRectangularProjection(SEntity entity)
    {
        FootprintInfo fi = getFootprintInfo(entity);
        Point[] longerSeg = fi.getLongerBBSegment();
        Point[] shorterSeg = fi.getShorterBBSegment();
        Point[][] lines = new Point[][] {longerSeg, shorterSeg};
        Point startPoint = new Point();
        entity.getGeometry().getTransformation().transform(startPoint);
        Point[][] projLines = new Point[2][];
        boolean isRect = isRectangularProjection(entity, startPoint, lines, projLines);
        return isRect;

    }

    private Point[] getLowestPolygon(Area entityProjection)
    {
        Collection<Point[]> polys = new ArrayList<Point[]>();
        LayoutPlugin.areaToPolygons(entityProjection, polys, null);
        return findLowestPolygon(polys);
    }

    /**
     * Checks if the bottom side-edge of area b is entirely inside the tolerance distance from the bottom
     * side-edge of area a, measured perpendicular. In short, checks if area b is below and inside area a within the
     * tolerance distance.
     * 
     * @param a The area above
     * @param b The area below
     * @return true if b is inside a in the y-direction, excluding the shared edge, and lower than the tolerance
     *         specifies
     */
    private boolean lowerPartIsWithinTolerance(Area a, Area b)
    {
        // Subtract mutates b in place, so the caller's entity projection is changed; only its part
        // outside a remains. If nothing remains, b lies wholly inside a and there is no
        // protrusion.
        b.subtract(a);
        if (b.isEmpty()) {
            return false;
        }
        Point[] aPoly = getLowestPolygon(b);
        Point[] bPoly = getLowestPolygon(a);
        double limit1 = getSmallestY(aPoly);
        double limit2 = getSmallestY(bPoly);
        // Lowest y of a minus lowest y of the remainder. Example: a bottom at 1.0 and remainder
        // bottom at 0.8 give 0.2, accepted when the rounded tolerance is at least 0.2. A negative
        // value means the remainder starts above a.
        double diff = getRoundedLength(limit2 - limit1);
        return diff >= 0 && diff <= getRoundedLength(tolerance);
    }

    double getSmallestY(Point[] aPoly)
    {
        // An empty array yields Double.MAX_VALUE.
        double limit = Double.MAX_VALUE;
        for (Point p : aPoly) {
            if (p.y < limit) {
                limit = p.y;
            }
        }
        return limit;
    }

    /**
     * Returns the "lowest" polygon in the list of polygons by checking from which polygon the lowest point Y
     * (considering of course all points) is the smallest.
     * 
     * @param polys List of polygons.
     * @return The lowest polygon by the points it has.
     */
    Point[] findLowestPolygon(Collection<Point[]> polys)
    {
        if (polys.size() > 1) {
            double lowestY = Double.MAX_VALUE;
            Point[] out = null;
            for (Point[] poly : polys) {
                double smallest = getSmallestY(poly);
                // Strict comparison keeps the first polygon on ties.
                if (smallest < lowestY) {
                    lowestY = smallest;
                    out = poly;
                }
            }
            return out;
        } else {
            // An empty collection yields null.
            return (polys.isEmpty()) ? null : polys.iterator().next();
        }
    }

}
