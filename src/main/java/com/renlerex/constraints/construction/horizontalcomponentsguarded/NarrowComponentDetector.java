package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

class NarrowComponentDetector
{
    /**
     * Shared empty skip list. getAttachedEntities only reads it, and an empty skip list is what
     * lets results be cached.
     */
    private static final List<SEntity> EMPTY_LIST = new ArrayList<SEntity>();

    /**
     * Component max distance to be considered attached.
     */
    private static final double MAX_ATTACH_DIST = 400.0;

    /**
     * So small length on the axis can be neglected for performance reasons.
     */
    private static final double MIN_LEN_ON_AXIS = 0.001;

    /**
     * Possible upper bounding value of too narrow horizontal component. The value can be used for histogram
     * categorization.
     */
    private double tooNarrowHorModelValue = 0.0;

    /**
     * Each member of a found group maps to the same Set instance. Readers copy it into a new set
     * before changing anything, so the shared set is never altered.
     */
    private Map<SEntity, Set<SEntity>> attachedEntities = new HashMap<SEntity, Set<SEntity>>();

    private SEntity source;

    public NarrowComponentDetector(SEntity src)
    {
        this.source = src;
    }

    /**
     * Returns length in horizontal direction needed for this component to violate horizontal tolerance parameter
     * 
     * @return value
     */
    double getTooNarrowHorModelValue()
    {
        return tooNarrowHorModelValue;
    }

    private void setTooNarrowHorModelValue(double tooNarrowHorModelValue)
    {
        this.tooNarrowHorModelValue = tooNarrowHorModelValue;
    }

    /**
     * Returns true, if target lies next to the outer polygon segments and is too narrow horizontally there, taking
     * into account the components attached to it.
     */
    boolean targetIsTooNarrow(SEntity target, List<Point[]> outerPolys, FindingParameters params,
        boolean categorizer)
    {
        boolean nextToSegment = false;
        List<Point[]> targetFp = GeomUtils.getPolyAsSegments(LayoutPlugin.getFootprint(target), true);

        for (Point[] outerPoly : outerPolys) {
            // A two-point polyline gives one segment. Otherwise the loop also adds the closing
            // segment from the last point back to the first.
            for (int i = 0; i < ((outerPoly.length == 2) ? 1 : outerPoly.length); i++) {
                Point[] segment = new Point[] { outerPoly[i], outerPoly[(i + 1) % outerPoly.length] };

                if (footprintNextToSegment(targetFp, segment)) {
                    nextToSegment = true;
                    // Quick check ignorable?
                    double lengthOnAxis = calculateLengthOnAxis(targetFp, segment);

                    // Only in categorizer mode is the cheap length used to skip footprints that
                    // barely reach past the segment. Otherwise the attached-component check always
                    // runs.
                    if (!categorizer || lengthOnAxis > MIN_LEN_ON_AXIS) {
                        // Slower check
                        lengthOnAxis = calculateLengthOnAxisEffective(target, params, segment);

                        // One wide-enough segment decides the result at once, even if other
                        // adjacent segments would be narrow.
                        if (FallingGuardFinder.roundLength(lengthOnAxis) >= FallingGuardFinder.roundLength(params.horizontalTolerance)) {
                            return false;
                        }
                        else if (categorizer) {
                            // Keeps the largest too-narrow length seen, so later segments cannot
                            // lower it.
                            setTooNarrowHorModelValue(Math.max(lengthOnAxis, getTooNarrowHorModelValue()));
                        }
                    }
                }
            }
        }

        // True only when the target touches at least one segment and no touching segment gave
        // enough width.
        return nextToSegment;
    }

    double calculateLengthOnAxisEffective(SEntity target, FindingParameters params, Point[] segment)
    {
        // The source entity is left out so it cannot count as widening the target.
        List<Point[]> effectiveFp = findEffectiveFootprint(target, source, params);
        double lengthOnAxis = calculateLengthOnAxis(effectiveFp, segment);
        return lengthOnAxis;
    }

    /**
     * Returns true, if the footprint segments on the right side of the segment, projected onto it in 2D, overlap it
     * by more than 5 % of the footprint perimeter.
     */
    private boolean footprintNextToSegment(List<Point[]> targetFp, Point[] segment3d)
    {
        double sumIntersectionLen = 0.0;
        double sum = 0.0;
        Point[] segment =
            new Point[] { new Point(segment3d[0].x, segment3d[0].y, 0.0),
                new Point(segment3d[1].x, segment3d[1].y, 0.0) };

        for (Point[] fpSegment3d : targetFp) {
            Point[] fpSegment =
                new Point[] { new Point(fpSegment3d[0].x, fpSegment3d[0].y, 0.0),
                    new Point(fpSegment3d[1].x, fpSegment3d[1].y, 0.0) };

            // A segment counts when at least one end is on the right side or on the line. Its
            // endpoints are then replaced by their projections onto the segment line.
            if ((isOnTheRight(fpSegment[0], segment) || isOnTheRight(fpSegment[1], segment))) {

                GeomUtils2D.projectPointOnLine(fpSegment[0], segment[0], segment[1], fpSegment[0]);
                GeomUtils2D.projectPointOnLine(fpSegment[1], segment[0], segment[1], fpSegment[1]);
                Point[][] intersection = GeomUtils.boolean1d(fpSegment[0], fpSegment[1], segment[0], segment[1], 'i');

                if (intersection != null) {
                    for (Point[] intSeg : intersection) {
                        sumIntersectionLen += intSeg[0].distance(intSeg[1]);
                    }
                }
            }
            // This adds the projected length for right-side segments and the unprojected length
            // for the others.
            sum += fpSegment[0].distance(fpSegment[1]);
        }

        // Example: 10 of overlap over a sum of 100 gives 0.1, which is next to the segment. An
        // empty footprint gives 0/0 = NaN, so the result is false.
        return sumIntersectionLen / sum > 0.05;
    }

    /**
     * Needs 2D points.
     */
    private boolean isOnTheRight(Point point, Point[] segment)
    {
        Vector3d dir = new Vector3d(segment[1]);
        dir.sub(segment[0]);
        Vector3d right = new Vector3d();
        // For a segment along +x, dir × Z is (0,-1,0), so "right" is -y. It has no z part.
        right.cross(dir, GeomUtils.Z_VEC);

        Vector3d toPoint = new Vector3d(point);
        toPoint.sub(segment[0]);

        // Points exactly on the line count as on the right.
        return right.dot(toPoint) >= 0.0;
    }

    /**
     * Collects the footprint and hole segments of the component and its attached entities, leaving out skipEntity.
     */
    private List<Point[]> findEffectiveFootprint(SEntity component, SEntity skipEntity, FindingParameters params)
    {
        ArrayList<Point[]> result = new ArrayList<Point[]>();
        // The returned set is a fresh copy, so the remove and add below do not touch the cache.
        Set<SEntity> attachedEntities = getAttachedEntities(component, EMPTY_LIST, params);
        attachedEntities.remove(skipEntity);
        // getAttachedEntities removed the component, so it is added back here before the
        // footprints are collected.
        attachedEntities.add(component);

        for (SEntity attachedEntity : attachedEntities) {
            result.addAll(GeomUtils.getPolyAsSegments(LayoutPlugin.getFootprint(attachedEntity), true));
            Point[][] holes = LayoutPlugin.getFootprintHoles(attachedEntity);

            for (Point[] hole : holes) {
                result.addAll(GeomUtils.getPolyAsSegments(hole, true));
            }
        }

        return result;
    }

    /**
     * Finds entities which are close enough and mutually fulfill attachedness rules to be considered as a package along
     * with component. These entities are returned.
     */
    private Set<SEntity> getAttachedEntities(SEntity component, List<SEntity> skipEntities,
        FindingParameters params)
    {

        Set<SEntity> attachedToComponent = new HashSet<SEntity>();

        // Cached groups are only valid when nothing is skipped, because the result depends on the
        // skip list.
        if (skipEntities.isEmpty() && attachedEntities.containsKey(component)) {
            attachedToComponent.addAll(attachedEntities.get(component));
        }
        else {
            Set<SEntity> foundAttachedEntities = findAttachedEntities(component, skipEntities, params);
            attachedToComponent.addAll(foundAttachedEntities);

            if (skipEntities.isEmpty()) {
                for (SEntity foundEntity : foundAttachedEntities) {
                    attachedEntities.put(foundEntity, foundAttachedEntities);
                }
            }
        }
        // A group cached from another member's search can contain this component.
        attachedToComponent.remove(component);
        return attachedToComponent;
    }

    private Set<SEntity> findAttachedEntities(SEntity component, List<SEntity> skipEntities,
        FindingParameters params)
    {
        Set<SEntity> possiblyAttached = new HashSet<SEntity>();
        ArrayList<SEntity> additions = new ArrayList<SEntity>();
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();

        searchTree.search(component, params.horizontalEntitiesFilter,
            params.maxHorHorGap, params.maxFallingHeight, possiblyAttached);

        for (SEntity skipEntity : skipEntities) {
            possiblyAttached.remove(skipEntity);
        }

        Point3d componentLower = new Point();
        Point3d componentUpper = new Point();
        Point3d attachedLower = new Point();
        Point3d attachedUpper = new Point();
        Point3d startPoint = new Point();
        Point3d endPoint = new Point();

        searchTree.getBounds(component, componentLower, componentUpper);

        // Try to filter down components by geometric calculations
        double attachmentDist = Math.min(params.maxFallingHeight, MAX_ATTACH_DIST);
        double maxTopLevel = componentUpper.z + attachmentDist;
        double minTopLevel = componentUpper.z - attachmentDist;

        Iterator<SEntity> iterator = possiblyAttached.iterator();
        while (iterator.hasNext()) {
            SEntity attached = iterator.next();
            searchTree.getBounds(attached, attachedLower, attachedUpper);

            // Vertical limits
            if (attachedUpper.z > maxTopLevel || attachedUpper.z < minTopLevel) {
                iterator.remove();
                continue;
            }

            // Horizontal limits
            Point[] componentFp = LayoutPlugin.getFootprint(component);
            Point[] attachedFp = LayoutPlugin.getFootprint(attached);
            double hDistSqr = GeomUtils2D.polygonPolygonDistanceSqr(componentFp, attachedFp, startPoint, endPoint);

            // Footprints lying inside each other count as touching
            if (GeomUtils.boundingBoxIntersects(attachedLower, attachedUpper, componentLower, componentUpper)
                && (GeomUtils2D.polygonInPolygon(componentFp, attachedFp)
                || GeomUtils2D.polygonInPolygon(attachedFp, componentFp))) {

                hDistSqr = 0.0;
            }

            // Squared values are compared. Example: maxHorHorGap 50 allows hDistSqr up to 2500.
            // The negated form also removes a NaN distance.
            if (!(FallingGuardFinder.roundLength(hDistSqr) <= FallingGuardFinder.roundLength(params.maxHorHorGap
                * params.maxHorHorGap))) {
                iterator.remove();
                continue;
            }

            // Check attached that were found for attachment and skip all their other attaches as they
            // are potentially already filtered down
            List<SEntity> skipEntities2 = new ArrayList<SEntity>();
            skipEntities2.addAll(skipEntities);
            skipEntities2.add(component);
            skipEntities2.addAll(additions);
            additions.addAll(getAttachedEntities(attached, skipEntities2, params));
        }

        // Additions are merged after the loop, because adding to possiblyAttached while iterating
        // it would break the iterator.
        possiblyAttached.addAll(additions);
        return possiblyAttached;
    }

    /**
     * Returns the vector in the direction of estimated falling axis. Sets also the value of axisStart to point to a
     * point of the falling axis.
     */
    private Vector3d getDepthAxis(Point[] sourceSegment, Point axisStart)
    {
        // The axis starts at the segment midpoint, including z.
        axisStart.setCoordinates(0.5 * (sourceSegment[0].x + sourceSegment[1].x), 0.5 * (sourceSegment[0].y
            + sourceSegment[1].y), 0.5 * (sourceSegment[0].z + sourceSegment[1].z));
        Vector3d dir =
            new Vector3d(sourceSegment[1].y - sourceSegment[0].y, sourceSegment[0].x - sourceSegment[1].x, 0.0);
        dir.normalize();
        return dir;
    }

    private double calculateLengthOnAxis(List<Point[]> componentFp, Point[] segment)
    {
        // Starting at 0 means points behind the axis start never give a negative length.
        double max = 0.0;
        Point movedPoint = new Point();
        Point axisStart = new Point();
        Vector3d dir = getDepthAxis(segment, axisStart);

        for (Point[] points : componentFp) {
            for (Point point : points) {
                movedPoint.set(point);
                movedPoint.sub(axisStart);
                // The axis has no z part, so this is the horizontal distance to the right of the
                // segment midpoint. Example: point (2,-3) from midpoint (2,0) gives 3.
                double dot = GeomUtils.dot(movedPoint, dir);

                if (dot > max) {
                    max = dot;
                }
            }
        }
        return max;
    }
}
