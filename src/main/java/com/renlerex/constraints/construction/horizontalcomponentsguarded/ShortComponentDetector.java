/*
 * Decides whether a target entity is too short vertically. The height is the smallest of the
 * target's own height, its top above the main component's bottom and, when a segment is given, its
 * top above the segment's higher endpoint. A target under the minimum height is still kept when
 * entities just above it, reaching high enough, cover nearly all of its plan area. Bounds come
 * from the model search tree and plan areas from the layout plugin.
 */
package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.awt.geom.Area;
import java.util.ArrayList;

import javax.vecmath.Point3d;

class ShortComponentDetector
{

    private static final double COVERED_ENTITY_MAX_COVERAGE = 0.001;

    boolean targetIsTooShort(Point3d mainCompLower, Point3d mainCompUpper, FindingParameters params, SEntity target)
    {
        return targetIsTooShort(mainCompLower, mainCompUpper, params, target, null);
    }

    /**
     * Determines whether a target entity is too short to violate constraint on vertical component height tolerance.
     * 
     * @return Returns true if entity is too short.
     */
    boolean targetIsTooShort(Point3d mainCompLower, Point3d mainCompUpper, FindingParameters params, SEntity target,
        Point[] segment)
    {
        boolean removeTarget = false;

        Point3d targetMin = new Point3d();
        Point3d targetMax = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds(target, targetMin, targetMax);

        // Example: a target spanning z 100 to 400 with the main component's bottom at 250 gives
        // min(300, 150) = 150.
        double height = Math.min(targetMax.z - targetMin.z, targetMax.z - mainCompLower.z);

        if (segment != null) {
            double heightFromSegment = targetMax.z - Math.max(segment[0].z, segment[1].z);
            height = Math.min(height, heightFromSegment);
        }

        // Both sides are rounded the same way, so differences below that rounding do not make a
        // target too short.
        if (FallingGuardFinder.roundLength(height) < FallingGuardFinder.roundLength(params.vertComponentMinHeight)) {
            // Covers must reach vertComponentMinHeight above the lower of the main component's top
            // and the target's bottom: with 1100, a top at 300 and a bottom at 100, that level is
            // 1200.
            double minimumLevel = params.vertComponentMinHeight + Math.min(mainCompUpper.z, targetMin.z);

            if (!entityFullyCovered(target, targetMin, targetMax, minimumLevel, params)) {
                removeTarget = true;
            }
        }

        return removeTarget;
    }

    boolean entityFullyCovered(SEntity entity, Point3d lower, Point3d upper, double minimumLevel,
        FindingParameters params)
    {
        Area coveredArea = LayoutPlugin.getAreaCopy(entity);

        // The search box keeps the target's plan extents and runs from its top up by
        // maxVertVertGap.
        Point searchLower = new Point(lower.x, lower.y, upper.z);
        Point searchUpper = new Point(upper.x, upper.y, upper.z + params.maxVertVertGap);

        ArrayList<SEntity> possibleCovers = new ArrayList<SEntity>();
        ModelSearchTreePlugin.getInstance().search(searchLower, searchUpper, params.verticalEntitiesFilter,
            params.maxVertVertGap, 0.0, possibleCovers);
        possibleCovers.remove(entity);

        Point coverUpper = new Point();
        Point coverLower = new Point();

        Area totalCoverArea = new Area();

        for (SEntity cover : possibleCovers) {
            ModelSearchTreePlugin.getInstance().getBounds(cover, coverLower, coverUpper);

            // Only covers whose top reaches minimumLevel count.
            if (coverUpper.z >= minimumLevel) {
                Area coverArea = LayoutPlugin.getAreaCopy(cover);
                // Each cover area is resized by the larger of the gap and the target's thickness
                // before the areas are merged.
                LayoutPlugin.resizeArea(coverArea, Math.max(params.maxVertVertGap, getEntityThickness(entity,
                    coveredArea)));
                totalCoverArea.add(coverArea);
            }
        }

        // With no qualifying cover the result is false; otherwise it is true when the uncovered
        // rest is empty or under 0.1 % of the original area, for example under 0.02 of an area of
        // 20.
        if (!totalCoverArea.isEmpty()) {
            double entityAreaValue = LayoutPlugin.getArea(coveredArea);

            coveredArea.subtract(totalCoverArea);

            if (coveredArea.isEmpty() || (LayoutPlugin.getArea(coveredArea) / entityAreaValue) < COVERED_ENTITY_MAX_COVERAGE) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a wall this is its thickness; for anything else it is the shorter side of the
     * minimum-area rectangle around the area.
     */
    private double getEntityThickness(SEntity entity, Area coveredArea)
    {
        if (entity instanceof SWall) {
            SWall wall = (SWall) entity;
            return wall.thickness.getDoubleValue();
        }

        Point[] rectangle = LayoutPlugin.getMinumumAreaBoundingRectangle(coveredArea);
        Point p1 = new Point();
        Point p2 = new Point();
        LayoutPlugin.getShorterRectangleSegment(rectangle, p1, p2);
        return p1.distance(p2);
    }
}
