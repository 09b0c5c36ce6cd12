/*
 * Sorts the failing edge segments of a source entity into lacking-guard categories and builds one
 * LackingGuard finding per category. For a batch of segments it first gathers nearby vertical and
 * horizontal entities from the model search tree. It then tests each segment against the vertical
 * candidates and, when that gives no result or only a hole in a vertical, against the horizontal
 * ones. Coverage is judged in plan view by checking the flattened segment against the union of
 * grown candidate footprints, while drop heights come from the nearest lifted target edge that
 * EdgeInformation supplies. Verdicts from several candidates are merged by type priority, and the
 * entities behind each verdict are collected per type.
 */
package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.google.common.collect.ArrayListMultimap;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.bintree.Bintree;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Grown footprints and the last recorded drop height and too-narrow value live as long as the
 * instance, so they carry over from one categorize call to the next.
 */
final class Categorizer
{
    /** The minimum height of the object to be considered as a vertical object */
    private static final double MIN_COVERING_HEIGHT = 50.0; // 5 cm
    /** The minimum search distance in vertical component detection. */
    private static final double MIN_VERT_COMP_SEARCH_DIST = 500; // 50cm
    /** Width of the search rectangle in horizontal component detection. */
    private static final double MIN_HOR_COMP_SEARCH_DIST = 1000; // 1m
    // Minimum search distance for drops below the segment
    private static final double MIN_DROP_SEARCH_DIST = 1000.0; // 1m
    /**
     * A component is too small to be considered as a guard, if it covers less than
     * 10 % of the failing edge
     */
    private static final double MISSING_GUARD_LIMIT = 0.10; // 10 %
    /** Width of the rectangle, which is compared to the guarding component */
    private static final double COVERING_CALCULATION_WIDTH = 1.0;
    /**
     * Drops deeper than this below the segment are too deep to be reported as TooLowHorizontal, so
     * a covered horizontal that far down yields no finding of its own.
     */
    private static final double MISSING_GUARD_HEIGHT_LIMIT = 2000.0; // 2 m
    /** Detect narrow horizontal.*/
    private final NarrowComponentDetector narrowCompDectector;
    /** A helper map to store resized, horizontal target area copies, which should
     * not be modified in performance critical situations.
     */
    private final HashMap<SEntity, Area> horizontalResizedAreas = new HashMap<>();
    /** A helper map to store resized, vertical target area copies, which should
     * not be modified in performance critical situations.
     */
    private final HashMap<SEntity, Area> verticalResizedAreas = new HashMap<>();
    /** The search tree. */
    private final ModelSearchTreePlugin searchTree;
    /**
     * Supplies the lifted target segments from which every drop height is measured.
     */
    private final EdgeInformation edgeInfo;

    /**
     * Holds the magnitude of the last drop that produced TooShortVertical or TooLowHorizontal;
     * each later such verdict overwrites it, and nothing resets it.
     */
    private double dropHeightValue = 0.0;
    /**
     * Holds the detector's value from the last TooNarrowHorizontal verdict; it is overwritten by
     * each later one and never reset.
     */
    private double tooNarrowHorizontalValue = 0.0;

    double getTooNarrowHorizontalValue()
    {
        return tooNarrowHorizontalValue;
    }

    private void setTooNarrowHorizontalValue(double tooNarrowHorizontalValue)
    {
        this.tooNarrowHorizontalValue = tooNarrowHorizontalValue;
    }

    double getDropHeightValue()
    {
        return dropHeightValue;
    }

    private void setDropHeightValue(double dropHeightValue)
    {
        this.dropHeightValue = dropHeightValue;
    }

    Categorizer(NarrowComponentDetector narrowCompDetector, EdgeInformation edgeInfo)
    {
        this.narrowCompDectector = narrowCompDetector;
        // The search tree is fetched once here and then serves every bounds lookup and candidate
        // search.
        searchTree = ModelSearchTreePlugin.getInstance();
        this.edgeInfo = edgeInfo;
    }

    /**
     * Categorizes the failing points in the edge and groups them with respect of
     * their problem type.
     * 
     * @param relatedComponentsOut
     *            Output parameter
     */
    List<LackingGuard> categorize(SEntity source, Bintree<PolygonBrep.Polygon> tree,
            Set<Point[]> failingSegments, FindingParameters params,
            ArrayList<Entity> relatedComponentsOut)
    {
        // Both multimaps are shared by all segments, so a finding gets every entity recorded under
        // its type for any segment, including repeated entries of the same entity.
        ArrayListMultimap<LackingGuardType, Entity> relatedComponents = ArrayListMultimap.create();
        ArrayListMultimap<LackingGuardType, Point[]> relatedSegments = ArrayListMultimap.create();

        // Candidates are gathered once for the whole set of segments, not per segment.
        List<SEntity> closebyVert = findNearestVerticalComponents(failingSegments, source, params,
                tree);
        List<SEntity> closebyHor = findNearestHorizontalComponents(failingSegments, source, params,
                tree);

        for (Point[] failingSegment : failingSegments)
        {
            LackingGuardType type = LackingGuardType.Unknown;

            if (!closebyVert.isEmpty())
            {
                type = categorizeVerticalComponent(source, failingSegment, closebyVert, params,
                        tree, relatedComponents);
            }

            // The horizontal check runs only when the vertical check found nothing or found a
            // hole, because those are the only outcomes that a horizontal surface can refine.
            if ((type == LackingGuardType.Unknown) || (type == LackingGuardType.HoleInVertical))
            {
                if (!closebyHor.isEmpty())
                {
                    // The horizontal result replaces the current type outright rather than through
                    // priority, except that a MissingGuard does not replace HoleInVertical.
                    LackingGuardType horizontalType = categorizeHorizontalComponent(source,
                            failingSegment, closebyHor, params, tree, relatedComponents);

                    //  Don't override HoleInVertical with MissingGuard
                    if ((horizontalType != LackingGuardType.MissingGuard)
                            || (type != LackingGuardType.HoleInVertical))
                    {
                        type = horizontalType;
                    }
                }
                else if (type == LackingGuardType.Unknown)
                {
                    // With no horizontal candidates, a segment that is still unclassified falls
                    // back to MissingGuard through the priority comparison.
                    type = getHigherPriorityType(type, LackingGuardType.MissingGuard);
                }
            }
            // Segments are grouped by their final type, so that each type below becomes exactly
            // one finding.
            relatedSegments.put(type, failingSegment);
        }

        ArrayList<LackingGuard> problems = new ArrayList<>();

        // Create the actual findings
        for (LackingGuardType failingType : relatedSegments.keySet())
        {
            // The segments of one type are flattened into a single finding; for a type under which
            // no entity was recorded, the Guava multimap returns an empty list.
            LackingGuard problem = new LackingGuard(source, FallingGuardFinder
                    .flattenSegments(relatedSegments.get(failingType)), failingType,
                    relatedComponents.get(failingType));

            problems.add(problem);
        }
        return problems;
    }

    private LackingGuardType getHigherPriorityType(LackingGuardType oldType,
            LackingGuardType newType)
    {
        // The new type wins only on strictly higher priority, so on a tie the earlier type is
        // kept.
        return newType.getPriority() > oldType.getPriority() ? newType : oldType;
    }

    private LackingGuardType categorizeHorizontalComponent(SEntity source, Point[] segment,
            List<SEntity> closebyHor, FindingParameters params, Bintree<PolygonBrep.Polygon> tree,
            ArrayListMultimap<LackingGuardType, Entity> relatedComponents)
    {
        LackingGuardType type = LackingGuardType.Unknown;

        Set<SEntity> coveringComponents = new HashSet<>();
        // The covering set is filled with every candidate whose grown footprint touches the
        // segment, even when their union does not cover it fully, and the uncovered branch relies
        // on that.
        boolean isCovered = isCovered(segment, closebyHor, coveringComponents,
                params.maxHorHorGap, source, false, params);

        if (isCovered)
        {
            // The type is threaded through each call, so the highest-priority verdict among all
            // covering components is kept.
            for (SEntity coveringComp : coveringComponents)
            {
                type = categorizeCoveredHorizontal(params, relatedComponents, segment, type,
                        coveringComp);
            }
        }
        else
        {
            for (SEntity coveringComp : coveringComponents)
            {
                if (source != coveringComp)
                {
                    type = categorizeUncoveredHorizontal(params, relatedComponents, segment, type,
                            coveringComp);
                }
            }
        }

        // if we didn't find any problems yet
        if ((type == LackingGuardType.Unknown) || (type == LackingGuardType.TooFarHorizontal))
        {
            // This is the fallback when no covering component gave a stronger verdict: it looks
            // for usable horizontals in a one-sided 1 m strip beside the segment.
            Set<SEntity> componentsNearSegment = findHorComponentsNearSegment(segment, closebyHor,
                    params);
            // Only the counts are compared; when there are more nearby usable horizontals than
            // touching ones, the extras are reported as too far away, and otherwise the segment
            // has no guard.
            if (componentsNearSegment.size() > coveringComponents.size())
            {
                Set<SEntity> tooFarComponents = new HashSet<>(componentsNearSegment);
                tooFarComponents.removeAll(coveringComponents);
                //  We report the "TooFarHorizontal" constraint
                type = getHigherPriorityType(type, LackingGuardType.TooFarHorizontal);
                relatedComponents.putAll(LackingGuardType.TooFarHorizontal, tooFarComponents);
            }
            else
            {
                type = getHigherPriorityType(type, LackingGuardType.MissingGuard);
            }
        }
        return type;
    }

    private LackingGuardType categorizeVerticalComponent(SEntity source, Point[] segment,
            List<SEntity> closebyVert, FindingParameters params, Bintree<PolygonBrep.Polygon> tree,
            ArrayListMultimap<LackingGuardType, Entity> relatedComponents)
    {
        LackingGuardType type = LackingGuardType.Unknown;
        Set<SEntity> coveringComponents = new HashSet<>();

        // Vertical coverage uses the vertical gap tolerance and skips walls whose tops are not
        // more than 5 cm above the segment.
        if (isCovered(segment, closebyVert, coveringComponents, params.maxVertVertGap, source, true,
                params))
        {
            for (SEntity coveringComp : coveringComponents)
            {
                type = categorizeCoveredVertical(source, params, relatedComponents, segment, type,
                        coveringComp);
            }
        }
        else
        {
            for (SEntity coveringComp : coveringComponents)
            {
                type = categorizeUncoveredVertical(source, params, relatedComponents, segment, type,
                        coveringComp);
            }
        }
        return type;
    }

    private LackingGuardType categorizeUncoveredVertical(SEntity source, FindingParameters params,
            ArrayListMultimap<LackingGuardType, Entity> relatedComponents, Point[] segment,
            LackingGuardType segmentType, SEntity coveringComp)
    {
        // A vertical counts only when its drop height relative to the segment reaches at least
        // vertComponentMinHeight.
        if (!isTooLow(coveringComp, params, segment, true))
        {
            // This is the share of the wall's own footprint that lies within the grown source
            // footprint; for example, 1.2 of a 2.0 wall area gives 0.6, which is above 0.5, so the
            // gap is reported as a hole in that wall.
            double coveredPercentage = calculateCoveringPercentage(source, coveringComp, params);
            if (coveredPercentage > 0.5)
            {
                //  We report the "HoleInVertical" constraint
                segmentType = getHigherPriorityType(segmentType, LackingGuardType.HoleInVertical);
                relatedComponents.put(LackingGuardType.HoleInVertical, coveringComp);
            }
        }
        return segmentType;
    }

    private LackingGuardType categorizeCoveredVertical(SEntity source, FindingParameters params,
            ArrayListMultimap<LackingGuardType, Entity> relatedComponents, Point[] segment,
            LackingGuardType segmentType, SEntity coveringComp)
    {
        if (isTooLow(coveringComp, params, segment, true))
        {
            // The height is measured against the target edges lifted for horizontal use (vertical
            // false), unlike the isTooLow check just above, which uses the vertical edges.
            double dropHeight = calculateDropHeight(coveringComp, params, segment, false);
            // We report the "TooShortVertical" constraint
            segmentType = getHigherPriorityType(segmentType, LackingGuardType.TooShortVertical);
            relatedComponents.put(LackingGuardType.TooShortVertical, coveringComp);
            // The magnitude is stored, so a wall top 300 below the segment records 300.
            setDropHeightValue(Math.abs(dropHeight));
        }
        return segmentType;
    }

    private LackingGuardType categorizeUncoveredHorizontal(FindingParameters params,
            ArrayListMultimap<LackingGuardType, Entity> relatedComponents, Point[] segment,
            LackingGuardType segmentType, SEntity coveringComp)
    {
        // An uncovered horizontal is judged only if it is neither too far below the segment nor
        // too narrow.
        if (!isTooLow(coveringComp, params, segment, false)
                && !isTooNarrow(segment, coveringComp, params))
        {
            double coveredPercentage = calculateCoveringPercentage(segment, coveringComp);

            // For example, a component covering 150 of a 1000-long edge gives 0.15, which is above
            // 0.10, so the edge has a hole in a horizontal guard; 0.05 would count as no guard at
            // all.
            if (coveredPercentage > MISSING_GUARD_LIMIT)
            {
                //  We report the "HoleInHorizontal" constraint
                segmentType = getHigherPriorityType(segmentType, LackingGuardType.HoleInHorizontal);
                relatedComponents.put(LackingGuardType.HoleInHorizontal, coveringComp);
            }
            else
            {
                segmentType = getHigherPriorityType(segmentType, LackingGuardType.MissingGuard);
            }
        }
        return segmentType;
    }

    private LackingGuardType categorizeCoveredHorizontal(FindingParameters params,
            ArrayListMultimap<LackingGuardType, Entity> relatedComponents, Point[] segment,
            LackingGuardType segmentType, SEntity coveringComp)
    {
        // The share of the edge covered is taken from the strip method, which returns 0 for an
        // edge with no horizontal length.
        double coveredPercentage = calculateCoveringPercentage(segment, coveringComp);
        // A too narrow component only counts if it covers more than 10 % of the edge
        boolean tooNarrow = isTooNarrow(segment, coveringComp, params)
                && coveredPercentage > MISSING_GUARD_LIMIT;

        double dropHeight = calculateDropHeight(coveringComp, params, segment, false);

        // With maxFallingHeight 1000, a drop of -1500 is too big but not way too big, while -2500
        // is both, and that case gets neither verdict below.
        boolean tooBigDrop = dropHeight < -params.maxFallingHeight;
        boolean wayTooBigDrop = dropHeight < -MISSING_GUARD_HEIGHT_LIMIT;

        // The covering component may rise above the segment and prevent the landing
        // on a lower part of it
        if (!preventsLanding(segment, coveringComp))
        {
            // Narrowness is reported only when the drop is within limits, so a too-low horizontal
            // is never also reported as too narrow.
            if (tooBigDrop && !wayTooBigDrop)
            {
                // in this case we report "TooLowHorizontal" Finding
                segmentType = getHigherPriorityType(segmentType, LackingGuardType.TooLowHorizontal);
                relatedComponents.put(LackingGuardType.TooLowHorizontal, coveringComp);
                setDropHeightValue(Math.abs(dropHeight));
            }
            else if (tooNarrow && !tooBigDrop)
            {
                segmentType = getHigherPriorityType(segmentType,
                        LackingGuardType.TooNarrowHorizontal);
                relatedComponents.put(LackingGuardType.TooNarrowHorizontal, coveringComp);
                // The value is read from the detector right after targetIsTooNarrow has run on
                // this component.
                setTooNarrowHorizontalValue(narrowCompDectector.getTooNarrowHorModelValue());
            }
        }
        return segmentType;
    }

    /**
     * Test if a coveringComp is a particularly high wall that prevents the model that starts at
     * the dropped segment from hitting the lower object
     * @param coveringComp Lower Entity where there is possibly missing a guard
     * @return True if there is an Entity that is blocking the model from falling to the lower component
     */
    private boolean preventsLanding(Point[] segment, SEntity coveringComp)
    {
        // The search covers only the covering component's own polygons, not the rest of the model.
        PolygonBrep polygonBrep = new PolygonBrep(coveringComp);
        Bintree<PolygonBrep.Polygon> tree = polygonBrep.getPolygonBintree();
        // The ray starts at the segment's midpoint, the average of its two endpoints.
        Point3d center = GeomUtils.averagePoint(Arrays.asList(segment));
        ArrayList<PolygonBrep.Polygon> intersections = new ArrayList<>();
        // Test if upwards ray hits
        tree.searchRay(center, GeomUtils.Z_VEC, true, intersections);
        // A box search is made only when the upward ray from the midpoint hits the component
        // somewhere above it.
        if (intersections.size() > 0)
        {
            // The box is the one-sided 1 m strip beside the segment, running from the midpoint's
            // height up to 1,000,000 above it.
            Point[] rectangle = createRectangleFromSegment(segment, MIN_DROP_SEARCH_DIST, false);
            Point lower = new Point();
            Point upper = new Point();
            GeomUtils.getBoundingBox(rectangle, lower, upper);
            lower.z = center.z;
            upper.z = center.z + 1_000_000.0;
            ArrayList<PolygonBrep.Polygon> aboveTriangles = new ArrayList<>();
            // Search the area above the dropped edge
            tree.searchBox(lower, upper, aboveTriangles);
            double averageHeight = 0.0;
            for (PolygonBrep.Polygon tri : aboveTriangles)
            {
                // Each polygon found is treated as a triangle, with its first three vertices
                // averaged.
                averageHeight += tri.getPoints()[0].z + tri.getPoints()[1].z
                        + tri.getPoints()[2].z;
            }
            // If the box finds no polygons, this is 0 divided by 0, which gives NaN, and the
            // comparison below then returns false.
            averageHeight /= 3d * aboveTriangles.size();
            // Ignore wall objects that are just barely above the target itself.
            return averageHeight > center.z + 100.0; // 10 cm tolerance
        }
        return false;
    }

    private Set<SEntity> findHorComponentsNearSegment(Point[] segment, List<SEntity> closebyHor,
            FindingParameters params)
    {
        Set<SEntity> result = new HashSet<>();
        Point componentLower = new Point();
        Point componentUpper = new Point();
        Point segmentLower = new Point();
        Point segmentUpper = new Point();
        for (SEntity entity : closebyHor)
        {
            searchTree.getBounds(entity, componentLower, componentUpper);
            segmentLower.set(segment[0]);
            segmentUpper.set(segment[0]);
            GeomUtils.addToBoundingBox(segment, segmentLower, segmentUpper);
            // Create rectangle from segment.
            Area searchArea = createRectangleAreaFromSegment(segment, MIN_HOR_COMP_SEARCH_DIST,
                    false);
            Area entityArea = LayoutPlugin.getArea(entity);
            // The search strip's area is read before intersect, because intersect changes
            // searchArea in place; entityArea is only read.
            double searchAreaVal = LayoutPlugin.getArea(searchArea);
            searchArea.intersect(entityArea);
            double intersectionAreaVal = LayoutPlugin.getArea(searchArea);
            double entityAreaVal = LayoutPlugin.getArea(entityArea);
            // Calculate how much is the horizontal entity covered by the segment

            double intersectionPercentage = intersectionAreaVal
                    / Math.min(entityAreaVal, searchAreaVal);
            // The overlap is measured against the smaller of the two areas: for example, an
            // overlap of 1.5 between an entity of area 4 and a strip of area 5 gives 1.5/4 =
            // 0.375, which is above 0.3, so the entity is kept if it is neither too low nor too
            // narrow.
            if (intersectionPercentage > 0.3 && !isTooLow(entity, params, segment, false)
                    && !isTooNarrow(segment, entity, params))
            {
                result.add(entity);
            }
        }
        return result;
    }

    private static Area createRectangleAreaFromSegment(Point[] segment, double width,
            boolean twoSided)
    {
        Point[] rectangle = createRectangleFromSegment(segment, width, twoSided);
        return LayoutPlugin.polygonToArea(rectangle);
    }

    private static Point[] createRectangleFromSegment(Point[] segment, double width,
            boolean twoSided)
    {
        // Only the horizontal part of the direction matters, because the cross product with the Z
        // axis drops its z component; a vertical or zero-length segment gives a zero vector that
        // normalize cannot turn into a direction.
        Vector3d dir = new Vector3d(segment[1]);
        dir.sub(segment[0]);
        Vector3d right = new Vector3d();
        right.cross(GeomUtils.Z_VEC, dir);
        right.normalize();
        // Z crossed with dir points to the left in plan, so the negative scale puts the offset on
        // the right: for (0,0) to (10,0) with width 1, the offset is (0,-1).
        right.scale(-width);

        Point p1 = new Point(segment[0]);
        // The one-sided case gives (0,0),(0,-1),(10,-1),(10,0); the two-sided case widens it to a
        // strip from y=1 to y=-1 centered on the segment.
        if (twoSided)
        {
            p1.sub(right);
        }
        Point p2 = new Point(segment[0]);
        p2.add(right);
        Point p3 = new Point(segment[1]);
        p3.add(right);
        Point p4 = new Point(segment[1]);
        if (twoSided)
        {
            p4.sub(right);
        }

        Point[] rectangle = { p1, p2, p3, p4 };
        return rectangle;
    }

    /**
     * Calculates how big percentage of the edge is covered by the given area.
     * An edge is defined by the segment end points.
     */
    static double calculateCoveringPercentage(Point[] segment, Area componentArea)
    {
        // The flattened copies are used only for the horizontal length; the strip itself is built
        // from the original points, and the Area is two-dimensional anyway.
        Point endPoint = new Point(segment[1]);
        Point startPoint = new Point(segment[0]);
        endPoint.z = 0;
        startPoint.z = 0;
        // Find the part of the segment that is not covered.
        Area segmentArea = createRectangleAreaFromSegment(segment, COVERING_CALCULATION_WIDTH,
                true);
        // What remains after the subtraction is the part of the strip that the component leaves
        // uncovered.
        segmentArea.subtract(componentArea);
        // Calculate covering percentage.
        double fullArea = (COVERING_CALCULATION_WIDTH * 2e-06) * endPoint.distance(startPoint);
        double coveringPercentage = 1.0 - LayoutPlugin.getArea(segmentArea) / fullArea;
        return coveringPercentage;
    }

    /**
     * Calculates how big percentage of the edge is covered by the target Component.
     * An edge is defined by dropped edge.
     */
    private static double calculateCoveringPercentage(Point[] segment, SEntity coveringComp)
    {
        Point endPoint = new Point(segment[1]);
        Point startPoint = new Point(segment[0]);
        endPoint.z = 0;
        startPoint.z = 0;
        // A segment without horizontal length has no coverage
        Vector3d lenDir = new Vector3d(endPoint);
        lenDir.sub(startPoint);
        double lenSqr = lenDir.lengthSquared();
        // This check stops zero, NaN or infinite horizontal lengths from reaching the strip
        // construction and the division by fullArea.
        if (Double.isNaN(lenSqr) || Double.isInfinite(lenSqr) || lenSqr <= 0)
        {
            return 0;
        }
        Area componentArea = LayoutPlugin.getArea(coveringComp);
        double coveringPercentage = calculateCoveringPercentage(segment, componentArea);
        return coveringPercentage;
    }

    private boolean isTooNarrow(Point[] segment, SEntity coveringComp, FindingParameters params)
    {
        Point p1 = new Point(segment[0]);
        Point p2 = new Point(segment[1]);
        p1.z = 0;
        p2.z = 0;
        Point[] droppedSegment = { p1, p2 };
        // The detector gets the segment flattened to z = 0 as the only dropped edge.
        return narrowCompDectector.targetIsTooNarrow(coveringComp,
                Arrays.asList(new Point[][] { droppedSegment }), params, true);
    }

    private boolean isCovered(Point[] segment, List<SEntity> closebyComponents,
            Set<SEntity> coveringComponents, double tolerance, SEntity source, boolean isVertical,
            FindingParameters params)
    {
        ArrayList<Area> coveringAreas = new ArrayList<>();
        Point lower = new Point();
        Point upper = new Point();
        Point p1 = new Point(segment[0]);
        Point p2 = new Point(segment[1]);
        p1.z = 0.0;
        p2.z = 0.0;

        for (SEntity component : closebyComponents)
        {
            if (component != source)
            {
                // Heights are compared with the lower endpoint of the segment; for example, with a
                // segment at 3000 a wall topping out at 3040 is skipped, because it is not above
                // 3050.
                double segmentLevel = Math.min(segment[0].z, segment[1].z);
                searchTree.getBounds(component, lower, upper);
                double componentLevel = upper.z;
                if (isVertical && !(componentLevel > segmentLevel + MIN_COVERING_HEIGHT))
                {
                    continue;
                }
                // Each footprint is grown by the gap tolerance, so components up to that far from
                // the segment still count as touching or covering it.
                Area area = getResizedFootprint(tolerance, component, isVertical);
                // Every touching component is recorded in the caller's set, whether or not the
                // union ends up covering the whole segment.
                if (GeomUtils2D.segmentAreaIntersect(p1, p2, area))
                {
                    coveringComponents.add(component);
                    coveringAreas.add(area);
                }
            }
        }

        // Intersect polygonized and resized new edge with the elements
        // If there's something left, the edge is not guarded
        Area totalCover = new Area();
        // Coverage is judged on the union, so several partial covers that together span the
        // segment count as covered.
        LayoutPlugin.areaUnion(totalCover, coveringAreas);

        if (GeomUtils2D.segmentCoveredByArea(p1, p2, totalCover))
        {
            return true;
        }
        return false;
    }

    private Area getResizedFootprint(double tolerance, SEntity component, boolean isVertical)
    {
        HashMap<SEntity, Area> map = isVertical ? verticalResizedAreas : horizontalResizedAreas;
        Area area = null;
        // Reuse the cached resized footprint if there is one
        if (map.containsKey(component))
        {
            // The cache key ignores the tolerance, so an entity keeps the footprint grown with the
            // tolerance of its first request on this instance.
            area = map.get(component);
        }
        else
        {
            // A copy is grown before it is cached, so the entity's own area is left unchanged.
            area = LayoutPlugin.getAreaCopy(component);
            LayoutPlugin.resizeArea(area, tolerance);
            map.put(component, area);
        }
        // Return a copy so that the cached footprint is not modified.
        return new Area(area);
    }

    private double calculateCoveringPercentage(SEntity source, SEntity coveringComp,
            FindingParameters params)
    {
        //    Calculate the area of the source and coveringComp Entities.
        //    Then calculate how big a portion of the area of the coveringComp
        //    is covered by the source entity.
        Area coveringCompArea = LayoutPlugin.getAreaCopy(coveringComp);
        // The source footprint is grown by the horizontal-to-vertical gap, so a wall standing
        // within that distance of the source still overlaps it.
        Area sourceArea = LayoutPlugin.getAreaCopy(source);
        //    Get the maximum gap between the Entities to ignore from the calculations.
        LayoutPlugin.resizeArea(sourceArea, params.maxHorVertGap);

        // The full area is read before intersect, which shrinks coveringCompArea in place.
        double coveringArea = LayoutPlugin.getArea(coveringCompArea);
        //    intersects the coveringComp with the source entity
        coveringCompArea.intersect(sourceArea);

        double intersectingArea = LayoutPlugin.getArea(coveringCompArea);

        // The result is a fraction of the covering component's footprint, not of the source's.
        return intersectingArea / coveringArea;
    }

    private boolean isTooLow(SEntity target, FindingParameters params, Point[] sourceSegment,
            boolean vertical)
    {
        double dropHeight = calculateDropHeight(target, params, sourceSegment, vertical);
        // For example, for a segment at z 3000 and a target edge topping out at 1000, the drop is
        // -2000; with maxFallingHeight 1000, this is below -1000, so the target is too low.
        return dropHeight < (vertical ? params.vertComponentMinHeight : -params.maxFallingHeight);
    }

    private double calculateDropHeight(SEntity target, FindingParameters params,
            Point[] sourceSegment, boolean vertical)
    {
        // Only the target edge nearest to the segment is used, and the drop is its highest point
        // minus the segment's lowest point, so a negative value means the target lies below.
        Point[] nearestTargetEdge = EdgeInformation.findNearestEdge(sourceSegment,
                edgeInfo.getLiftedTargetSegments(target, vertical));
        double dropHeight = EdgeInformation.maxZ(nearestTargetEdge)
                - EdgeInformation.minZ(sourceSegment);
        return dropHeight;
    }

    private List<SEntity> findNearestVerticalComponents(Set<Point[]> failingSegments, SEntity source,
            FindingParameters params, Bintree<PolygonBrep.Polygon> tree)
    {
        Point lower = new Point();
        Point upper = new Point();
        ArrayList<SEntity> vertCompCandidates = new ArrayList<>();
        for (Point[] segment : failingSegments)
        {
            // The box is recomputed for each segment, and the results of every search are appended
            // to the same list.
            GeomUtils.getBoundingBox(segment, lower, upper);

            // The search distance is never below 500; for example, a maxHorVertGap of 300 searches
            // 500 out with a gap of 300.
            searchTree.search(lower, upper, params.verticalEntitiesFilter,
                    Math.max(params.maxHorVertGap, MIN_VERT_COMP_SEARCH_DIST), params.maxHorVertGap,
                    vertCompCandidates);
        }
        return vertCompCandidates;
    }

    private List<SEntity> findNearestHorizontalComponents(Set<Point[]> failingSegments, SEntity source,
            FindingParameters params, Bintree<PolygonBrep.Polygon> tree)
    {
        Point lower = new Point();
        Point upper = new Point();
        ArrayList<SEntity> horCompCandidates = new ArrayList<>();
        for (Point[] segment : failingSegments)
        {
            // The box's floor is lowered by twice maxFallingHeight, but by at least 1000, so that
            // surfaces lying below the edge are found; for example, a maxFallingHeight of 800
            // lowers it by 1600.
            GeomUtils.getBoundingBox(segment, lower, upper);
            // check beyond epsilon because of drop checks
            lower.z -= Math.max(params.maxFallingHeight * 2, MIN_DROP_SEARCH_DIST);

            // The search distance is twice maxHorHorGap but at least 1000, which is wider than the
            // tolerance later used to decide coverage.
            searchTree.search(lower, upper, params.horizontalEntitiesFilter,
                    Math.max(params.maxHorHorGap * 2, MIN_DROP_SEARCH_DIST), params.maxHorHorGap,
                    horCompCandidates);
        }
        // The source is removed by identity, including every copy that was added by more than one
        // segment's search.
        Iterator<SEntity> iterator = horCompCandidates.iterator();
        while (iterator.hasNext())
        {
            SEntity candidate = iterator.next();
            if (candidate == source)
            {
                iterator.remove();
            }
        }
        return horCompCandidates;
    }

}
