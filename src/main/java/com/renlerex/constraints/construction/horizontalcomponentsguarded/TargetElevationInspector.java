package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.renlerex.SEntity;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides, for one sample point, whether a target entity rises high enough above it to serve as a
 * guard, stair or ramp. calculateEntityPointDistance leaves its result in startPoint and endPoint.
 */
class TargetElevationInspector {

    private static final Logger LOG = LoggerFactory.getLogger(TargetElevationInspector.class);
    private final FallingGuardFinder fallingGuardFinder;
    private final SamplePoint sample;
    private final double minimumVerticalLevel;
    private final FindingParameters params;
    private final boolean vertical;
    private final Point aabbMin;
    private final Point aabbMax;
    private final SEntity target;
    private final double minimumLevel;
    private final SEntity source;

    /**
     * These stay null until calculateEntityPointDistance runs. Each call replaces both with new
     * points, so read them only after a call.
     */
    Point startPoint = null;
    Point endPoint = null;


    private final EdgeInformation edgeInfo;

    /**
     * @param minimumVerticalLevel
     *            Minimum vertical height of the guard, stairs or ramp.
     * @param minimumLevel
     *            Minimum z-coordinate level of the guard, stairs or ramp.
     */
    public TargetElevationInspector(FallingGuardFinder fallingGuardFinder, SamplePoint sample,
                                    double minimumVerticalLevel, FindingParameters params, boolean vertical, Point aabbMin, Point aabbMax,
                                    SEntity target, double minimumLevel, SEntity source, EdgeInformation edgeInfo) {
        this.fallingGuardFinder = fallingGuardFinder;
        this.sample = sample;
        this.minimumVerticalLevel = minimumVerticalLevel;
        this.params = params;
        this.vertical = vertical;
        this.aabbMin = aabbMin;
        this.aabbMax = aabbMax;
        this.target = target;
        this.minimumLevel = minimumLevel;
        this.source = source;
        this.edgeInfo = edgeInfo;
    }

    /**
     * Detects whether the target is too short at the sample point.
     *
     * @return true if the target is too short for a guard, ramp or stair at the sample.
     */
    boolean targetTooShortAtSample() {
        // Both sides go through roundLength so that tiny floating point differences do not flip
        // the result. The top of the target's bounding box must reach minimumVerticalLevel above
        // the sample.
        if ((FallingGuardFinder.roundLength(aabbMax.z - sample.z) < FallingGuardFinder.roundLength(minimumVerticalLevel))
            || verticalDistTooLow()) {
            // A vertical target that entityFullyCovered reports as covered is never too short,
            // even when the height test failed.
            if (vertical && fallingGuardFinder.shortCompDetector.entityFullyCovered(target, aabbMin,
                aabbMax, minimumLevel, params)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true if vertical distance from sample point to target is too low. Only applies to
     * non-vertical targets other than the source.
     */
    private boolean verticalDistTooLow() {

        if ((target == source) || (vertical)) {
            return false;
        }
        // Called to fill startPoint and endPoint.
        calculateEntityPointDistance();
        // Positive when the end point lies above the sample.
        double vertDist = endPoint.z - startPoint.z;
        return FallingGuardFinder.roundLength(vertDist) < FallingGuardFinder.roundLength(minimumVerticalLevel);

    }

    /**
     * Figures out the distance between the sample point and the nearest surface. The start point
     * gets the coordinates of the sample point. If the sample is above the target, the end point is
     * the sample lifted onto the target; otherwise it is the closest point on the target edges. When
     * the target is the source itself, the end point is searched along the sample normal.
     * 
     * @return boolean for calculation success or unsuccessful
     */
    boolean calculateEntityPointDistance() {
        startPoint = new Point();
        endPoint = new Point();
        if (source != target) {
            if (sampleAboveTarget()) {
                // Lifts the sample vertically onto the target polygons, searching only within
                // maxHorHorGap.
                Point liftPoint = GeomUtils.liftPoint(new PolygonBrep(target).getPolygonBintree(),
                    sample,
                    params.maxHorHorGap);
                startPoint.set(sample);
                endPoint.set(liftPoint);
                return true;
            }
            Point closestPoint = null;
            double closestSegmentDistSqr = 0d;

            Collection<Point[]> targetSegments = edgeInfo.getLiftedTargetSegments(target, vertical);
            for (Point[] targetSegment : targetSegments) {
                Point currentPoint = new Point();
                double currentDistSqr = GeomUtils2D.pointSegmentDistanceSqr(targetSegment[0],
                    targetSegment[1], sample, currentPoint);
                // The first segment is always taken. The strict comparison keeps the earliest of
                // several equally close segments.
                if ((closestPoint == null) || (currentDistSqr < closestSegmentDistSqr)) {
                    closestPoint = currentPoint;
                    // The distance test is 2D, so the height comes from the segment's first end
                    // point.
                    closestPoint.z = targetSegment[0].z;
                    closestSegmentDistSqr = currentDistSqr;
                }
            }
            startPoint.set(sample);
            if (closestPoint != null) {
                endPoint.set(closestPoint);
            }
            // An empty segment collection gives false. A squared distance of 1e12 or more (a
            // length of 1e6 or more) also counts as failure.
            return ((closestPoint != null) && (closestSegmentDistSqr < 1e12));
        }
        ArrayList<Point[]> polygons = edgeInfo.getExpandedPolygons();
        ArrayList<Point> intersections = new ArrayList<>();
        Point closestIntersection = new Point();
        // The sample is flattened to z = 0 because the ray test works in 2D.
        Point samplePoint = new Point(sample.x, sample.y, 0.0);
        if (GeomUtils2D.rayPolygonsIntersect(samplePoint, sample.getNormal(), polygons,
            params.maxHorHorGap - 0.001, closestIntersection, intersections)) {
            // Duplicates are removed so that one crossing found twice is not taken as a second
            // intersection.
            GeomUtils2D.removeDuplicatePoints(intersections);
            if (intersections.size() > 1) {
                // The closest crossing is excluded, so the end point is the next crossing along
                // the sample normal.
                endPoint.set(getSecondClosest(intersections, samplePoint, closestIntersection));
                startPoint.set(samplePoint);
                return true;

            }
            // A single crossing means zero distance: start and end are both the flattened sample.
            if (intersections.size() == 1) {
                startPoint.set(samplePoint);
                endPoint.set(samplePoint);
                return true;
            }
        }
        // Also reached when the ray hits nothing.
        return false;
    }

    /**
     * Only x and y are tested against the target's 2D area.
     */
    private boolean sampleAboveTarget() {
        Area targetArea = edgeInfo.getTargetArea(target, vertical);
        return targetArea.contains(sample.x, sample.y);
    }

    /**
     * Returns point closest to given source but also not equal to input closest point.
     *
     * @param points the points list to look from closest to given source
     * @param source the point to look closest to
     * @param closestPoint closest point to given source
     * @return closest point to source except given closest point
     */
    private Point getSecondClosest(ArrayList<Point> points, Point source, Point closestPoint) {
        double shortestDistSquared = Double.MAX_VALUE;
        Point shortestDistPoint = null;
        for (Point point : points) {
            double distanceSquared = point.distanceSquared(source);
            // Points within a squared distance of 1e-6 (a length of 0.001) of closestPoint count
            // as the same point and are skipped.
            if (distanceSquared < shortestDistSquared && point.distanceSquared(closestPoint) > 1e-6) {
                shortestDistPoint = point;
                shortestDistSquared = distanceSquared;
            }
        }
        if (shortestDistPoint != null) {
            return shortestDistPoint;
        } else {
            // Reached when every point coincides with closestPoint. The caller only passes lists
            // with more than one point.
            LOG.warn("Could not find the second closest. Returning the first point.");
            return points.get(0);
        }
    }
}
