/*
 * Gathers the boundary segments of a source component's floor area, both flat and lifted onto its
 * surface heights, and builds matching segments for target components on demand. The constructor
 * turns the source area into cleaned, consistently oriented polygons, drops narrow holes, then
 * splits the polygons and their lifted copies into segments. divideSegments later replaces the
 * flat source segments with pieces cut by the targets. Target segments and areas are built lazily
 * per component and direction, stored in multimaps and appended to the shared target lists. Stairs
 * take their area and heights from landing and step footprints; targetEdgeTooLow and
 * targetEdgeTooHigh compare a lifted target edge with the nearest lifted source edge.
 */
package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.bintree.Bintree;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.saf.plugins.routeplugin.stair.StairLanding;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairStep;
import com.renlerex.saf.plugins.routeplugin.stair.StairUtils;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Class for collecting information about the edges of the source component to be analyzed
 * and of its target components. The source edges can be divided by the target components.
 */
class EdgeInformation {

    /**
     * Maximum edge length passed to subdividePolygon for stair outlines; the extra vertices are
     * each lifted on their own, so long edges pick up the heights of the steps they cross.
     */
    private static final double STAIR_SUBDIVISION_ACCURACY = 50.0;
    /**
     * Outer rings of the source area after cleaning, counterclockwise.
     */
    final ArrayList<Point[]> srcOuterPolys;
    /**
     * Source holes after cleaning, clockwise, with narrow holes already removed.
     */
    final ArrayList<Point[]> srcHoles;
    /**
     * Flat source segments; divideSegments replaces the contents, so after it they no longer pair
     * with srcLiftedEdges.
     */
    final ArrayList<Point[]> srcSegments;
    final ArrayList<Point[]> srcLiftedOuterPolys;
    final ArrayList<Point[]> srcLiftedHoles;
    final ArrayList<Point[]> srcLiftedEdges;
    /**
     * Segments from every target built so far, per direction, appended once for each component and
     * direction that produces any.
     */
    final ArrayList<Point[]> vertTargetSegments = new ArrayList<>();
    final ArrayList<Point[]> horTargetSegments = new ArrayList<>();
    final ArrayList<Point[]> liftedVertTargetSegments = new ArrayList<>();
    final ArrayList<Point[]> liftedHorTargetSegments = new ArrayList<>();
    final ImmutableArea srcArea;
    private final FindingParameters params;
    /**
     * Built on the first getExpandedPolygons call and reused after that.
     */
    private ArrayList<Point[]> srcExpandedPolygons = null;
    /**
     * Keyed by target component; an empty entry means its segments have not been built yet for
     * that direction.
     */
    private final Multimap<SEntity, Point[]> vertTargetSegmentsMap = ArrayListMultimap.create();
    private final Multimap<SEntity, Point[]> horTargetSegmentsMap = ArrayListMultimap.create();
    private final Multimap<SEntity, Point[]> vertLiftedTargetSegmentsMap = ArrayListMultimap.create();
    private final Multimap<SEntity, Point[]> horLiftedTargetSegmentsMap = ArrayListMultimap.create();
    /**
     * One area per component, shared by both directions.
     */
    private final Map<SEntity, Area> targetAreas = new HashMap<>();

    /**
     * The order matters: polygons are cleaned and oriented before narrow holes are measured, and
     * the lifted lists are built from the same filtered polygons as the flat segments.
     */
    EdgeInformation(SEntity source, FindingParameters params, Bintree<PolygonBrep.Polygon> tree) {
        this.params = params;
        srcArea = LayoutPlugin.getArea(source);
        srcOuterPolys = new ArrayList<>();
        srcHoles = new ArrayList<>();
        srcSegments = new ArrayList<>();

        LayoutPlugin.areaToPolygons(srcArea, srcOuterPolys, srcHoles);
        clearPolygonsFromArea(srcOuterPolys, srcHoles);
        removeSmallHoles(params, srcHoles);

        polygonsToSegments(srcOuterPolys, srcSegments);
        polygonsToSegments(srcHoles, srcSegments);

        srcLiftedOuterPolys = GeomUtils.liftPolygons(srcOuterPolys, tree);
        srcLiftedHoles = GeomUtils.liftPolygons(srcHoles, tree);

        srcLiftedEdges = new ArrayList<>();
        polygonsToSegments(srcLiftedOuterPolys, srcLiftedEdges);
        polygonsToSegments(srcLiftedHoles, srcLiftedEdges);
    }

    /**
     * Removes near-duplicate points with tolerance 0.001, then forces outer rings counterclockwise
     * and holes clockwise, so the area's interior lies to the left of every edge and
     * calculateRight of an edge points away from it.
     */
    static void clearPolygonsFromArea(ArrayList<Point[]> outerPolys, ArrayList<Point[]> holes) {
        for (int i = 0; i < outerPolys.size(); i++) {
            Point[] poly = outerPolys.get(i);
            Point[] cleanPolygon = GeomUtils2D.cleanPolygon(poly, 0.001);
            if (!GeomUtils.isCounterclockwise(cleanPolygon)) {
                cleanPolygon = GeomUtils.reversePolyline(cleanPolygon);
            }
            outerPolys.set(i, cleanPolygon);

        }
        for (int i = 0; i < holes.size(); i++) {
            Point[] hole = holes.get(i);
            Point[] cleanHole = GeomUtils2D.cleanPolygon(hole, 0.001);
            if (GeomUtils.isCounterclockwise(cleanHole)) {
                cleanHole = GeomUtils.reversePolyline(cleanHole);
            }
            holes.set(i, cleanHole);

        }
    }

    /**
     * Drops each hole whose minimum-area bounding box has its shorter side no longer than
     * maxHorHorGap, comparing squares to avoid a square root. With a gap of 100, an 80 by 500 hole
     * is removed and a 120 by 500 hole is kept.
     */
    private void removeSmallHoles(FindingParameters params, ArrayList<Point[]> holes) {
        Point3d p1 = new Point();
        Point3d p2 = new Point();
        Iterator<Point[]> iterator = holes.iterator();
        while (iterator.hasNext()) {
            Point[] hole = iterator.next();
            // p1 and p2 are reused output points that receive the ends of the box's shorter side.
            LayoutPlugin.getShorterRectangleSegment(GeomUtils.minimumAreaBoundingBox2d(hole), p1, p2);
            if (p1.distanceSquared(p2) <= params.maxHorHorGap * params.maxHorHorGap) {
                iterator.remove();
            }
        }
    }

    /**
     * Appends to segments without clearing it; callers rely on this to collect outer rings and
     * holes into one list.
     */
    static void polygonsToSegments(List<Point[]> outerPolys, List<Point[]> segments) {
        for (Point[] poly : outerPolys) {
            segments.addAll(GeomUtils.getPolyAsSegments(poly, true));
        }
    }

    /**
     * Each source segment gets its own SegmentDivider, is cut by all horizontal targets and then
     * by all vertical ones, and its surviving pieces replace it. A second call would divide the
     * pieces that are already divided.
     */
    void divideSegments(ArrayList<SEntity> verticalTargets, ArrayList<SEntity> horizontalTargets,
                        double tolerance, double lowerLevel, double upperLevel) {
        ArrayList<Point[]> result = new ArrayList<>();
        for (Point[] segment : srcSegments) {
            SegmentDivider currentSegmentDivided = new SegmentDivider(segment, tolerance, lowerLevel, upperLevel);
            for (SEntity target : horizontalTargets) {
                currentSegmentDivided.divideSegment(target);
            }
            for (SEntity target : verticalTargets) {
                currentSegmentDivided.divideSegment(target);
            }
            result.addAll(currentSegmentDivided.segments);
        }
        // The list is updated in place because other code holds a reference to this field.
        srcSegments.clear();
        srcSegments.addAll(result);
    }

    /**
     * Grows a copy of the source area by half of maxHorHorGap, for example by 50 when the gap is
     * 100, so srcArea itself stays unchanged. Outer rings and holes go into the same list.
     */
    ArrayList<Point[]> getExpandedPolygons() {
        if (srcExpandedPolygons == null) {
            Area sourceArea = new Area(this.srcArea);
            LayoutPlugin.resizeArea(sourceArea, params.maxHorHorGap * 0.5, true);
            srcExpandedPolygons = new ArrayList<>();
            LayoutPlugin.areaToPolygons(sourceArea, srcExpandedPolygons, srcExpandedPolygons);
        }
        return srcExpandedPolygons;
    }

    /**
     * The height is the highest point of the target edge minus the lowest point of the nearest
     * lifted source edge, both rounded. For a target top at 1200 over a source edge at 0 with a
     * minimum of 1100, 1200 is not below 1100, so the edge is not too low.
     */
    public boolean targetEdgeTooLow(double minRelativeHeight, Point[] liftedTargetEdge) {
        Point[] nearestLiftEdge = findNearestEdge(liftedTargetEdge, srcLiftedEdges);
        return FallingGuardFinder.roundLength(maxZ(liftedTargetEdge) - minZ(nearestLiftEdge))
                < FallingGuardFinder.roundLength(minRelativeHeight);
    }

    /**
     * Uses the same rounded difference as targetEdgeTooLow but with a strict greater-than, so a
     * difference equal to the limit counts as neither too low nor too high.
     */
    public boolean targetEdgeTooHigh(double minRelativeHeight, Point[] liftedTargetEdge) {
        Point[] nearestLiftEdge = findNearestEdge(liftedTargetEdge, srcLiftedEdges);
        return FallingGuardFinder.roundLength(maxZ(liftedTargetEdge) - minZ(nearestLiftEdge))
                > FallingGuardFinder.roundLength(minRelativeHeight);
    }

    /**
     * Returns NaN for null or empty input; starting at the most negative finite double lets the
     * first point always replace it.
     */
    static double maxZ(Point[] points) {
        if (points == null || points.length <= 0) {
            return Double.NaN;
        }
        double maxz = -Double.MAX_VALUE;
        for (Point point : points) {
            maxz = point.z > maxz ? point.z : maxz;
        }
        return maxz;
    }

    static double minZ(Point[] points) {
        if (points == null || points.length <= 0) {
            return Double.NaN;
        }
        double minz = Double.MAX_VALUE;
        for (Point point : points) {
            minz = (point.z < minz) ? point.z : minz;
        }
        return minz;
    }

    /**
     * Compares only the first two points of each array. The strict less-than keeps the first edge
     * on ties, and an empty collection returns null.
     */
    static Point[] findNearestEdge(Point[] edge, Collection<Point[]> edges) {
        Point tmp1 = new Point();
        Point tmp2 = new Point();
        Point[] nearestEdge = null;
        double nearestDistSqr = 0.0;
        for (Point[] edge2 : edges) {
            double distSqr = GeomUtils2D.segmentSegmentDistanceSqr(edge[0], edge[1], edge2[0], edge2[1], tmp1, tmp2);
            if (nearestEdge == null || distSqr < nearestDistSqr) {
                nearestEdge = edge2;
                nearestDistSqr = distSqr;
            }
        }
        return nearestEdge;
    }

    /**
     * Crosses the edge direction with the up vector, so an edge running along +x gives (0,-1,0),
     * pointing to its right. A zero-length edge normalizes to NaN components.
     */
    static Vector3d calculateRight(Point p1, Point p2) {
        Vector3d dir = new Vector3d(p2);
        dir.sub(p1);

        Vector3d right = new Vector3d();
        right.cross(dir, GeomUtils.Z_VEC);
        right.normalize();
        return right;
    }

    private Multimap<SEntity, Point[]> getSegmentMap(boolean isVertical) {
        return (isVertical ? vertTargetSegmentsMap : horTargetSegmentsMap);
    }

    private Multimap<SEntity, Point[]> getLiftedSegmentMap(boolean isVertical) {
        return (isVertical ? vertLiftedTargetSegmentsMap : horLiftedTargetSegmentsMap);
    }

    /**
     * Builds the component's segments for that direction first if needed, so the getters can be
     * called in any order.
     */
    public Collection<Point[]> getTargetSegments(SEntity component, boolean isVertical) {
        calculateComponentSegments(isVertical, component);
        return getSegmentMap(isVertical).get(component);
    }

    public Collection<Point[]> getLiftedTargetSegments(SEntity component, boolean isVertical) {
        calculateComponentSegments(isVertical, component);
        return getLiftedSegmentMap(isVertical).get(component);
    }

    /**
     * The area is stored without a direction, so either direction returns the area stored for that
     * component.
     */
    public Area getTargetArea(SEntity component, boolean isVertical) {
        calculateComponentSegments(isVertical, component);
        return targetAreas.get(component);
    }

    /**
     * Builds the component's segments only when its entry for this direction is empty; a component
     * that yields no segments is built again on every call. Stair properties are created once and
     * used for both the area and the lifting.
     */
    public void calculateComponentSegments(boolean isVertical, SEntity component) {
        if (getSegmentMap(isVertical).get(component).isEmpty()) {
            StairProperties stairProperties = null;
            if (component instanceof SStair) {
                StairUtils stairUtil = new StairUtils();
                stairProperties = stairUtil.createStairProperties((SStair) component);
            }
            Area area = (component instanceof SStair) ? getStairsArea(stairProperties) : LayoutPlugin.getArea(component);
            targetAreas.put(component, area);
            ArrayList<Point[]> targetOuterPolys = new ArrayList<>();
            ArrayList<Point[]> targetHoles = new ArrayList<>();

            LayoutPlugin.areaToPolygons(area, targetOuterPolys, targetHoles);
            clearPolygonsFromArea(targetOuterPolys, targetHoles);
            Bintree<PolygonBrep.Polygon> tree = new PolygonBrep(component).getPolygonBintree();

            // Parts of a stair are subdivided like stairs but lifted with the bintree below,
            // because only an SStair itself has stair properties.
            if (isStairOrStairPart(component)) {
                for (int i = 0; i < targetOuterPolys.size(); i++) {
                    Point[] poly = targetOuterPolys.get(i);
                    targetOuterPolys.set(i, GeomUtils.subdividePolygon(poly, STAIR_SUBDIVISION_ACCURACY));
                }
                for (int i = 0; i < targetHoles.size(); i++) {
                    Point[] poly = targetHoles.get(i);
                    targetHoles.set(i, GeomUtils.subdividePolygon(poly, STAIR_SUBDIVISION_ACCURACY));
                }
            }
            final ArrayList<Point[]> liftedOuterPolys;
            final ArrayList<Point[]> liftedHolePolys;
            if (component instanceof SStair) {
                // Stairs always use maxHorHorGap as the search tolerance, whatever the direction.
                liftedOuterPolys = liftPolysToStair(targetOuterPolys, stairProperties, params.maxHorHorGap);
                liftedHolePolys = liftPolysToStair(targetHoles, stairProperties, params.maxHorHorGap);
            } else {
                // Other components are lifted onto their own polygon bintree, with the tolerance
                // chosen by direction.
                liftedOuterPolys = GeomUtils.liftPolygons(targetOuterPolys, tree,
                        isVertical ? params.maxHorVertGap : params.maxHorHorGap);
                liftedHolePolys = GeomUtils.liftPolygons(targetHoles, tree,
                        isVertical ? params.maxHorVertGap : params.maxHorHorGap);
            }

            ArrayList<Point[]> resultingSegments = new ArrayList<>();
            ArrayList<Point[]> liftedSegments = new ArrayList<>();
            polygonsToSegments(targetOuterPolys, resultingSegments);
            polygonsToSegments(liftedOuterPolys, liftedSegments);

            polygonsToSegments(targetHoles, resultingSegments);
            polygonsToSegments(liftedHolePolys, liftedSegments);

            (isVertical ? vertTargetSegments : horTargetSegments).addAll(resultingSegments);
            (isVertical ? liftedVertTargetSegments : liftedHorTargetSegments).addAll(liftedSegments);
            getSegmentMap(isVertical).putAll(component, resultingSegments);
            getLiftedSegmentMap(isVertical).putAll(component, liftedSegments);
        }
    }

    /**
     * Besides an SStair itself, this accepts any component that reaches an SStair through
     * SDecomposes, with 5 passed as the search depth.
     */
    private boolean isStairOrStairPart(SEntity component) {
        if (component instanceof SStair) {
            return true;
        } else {
            Set<SStair> result = new HashSet<>();
            component.getRelated(SDecomposes.class, false, SStair.class, 5, result);
            return !result.isEmpty();
        }
    }

    /**
     * Unions the footprints of all landings and all steps; other element types add nothing.
     */
    private Area getStairsArea(StairProperties stairProp) {
        Area area = new Area();

        VerticalAccessElement[] elements = stairProp.getElements();
        for (VerticalAccessElement elem : elements) {
            if (elem instanceof StairLanding) {
                final StairLanding landing = (StairLanding) elem;
                area.add(LayoutPlugin.polygonToArea(landing.getFootprint()));
            } else if (elem instanceof StairFlight) {
                final StairFlight flight = (StairFlight) elem;
                final StairStep[] steps = flight.getSteps();
                for (StairStep step : steps) {
                    area.add(LayoutPlugin.polygonToArea(step.getFootprint()));
                }
            }
        }
        return area;
    }

    /**
     * Lifts each vertex on its own, so every lifted polygon keeps the same vertex count and order
     * as its flat source.
     */
    private ArrayList<Point[]> liftPolysToStair(ArrayList<Point[]> polys,
                                                StairProperties stairProperties, double tolerance) {
        VerticalAccessElement[] stairElems = stairProperties.getElements();
        ArrayList<Point[]> liftedPolys = new ArrayList<>();
        for (Point[] poly : polys) {
            Point[] liftedPoly = new Point[poly.length];
            for (int i = 0; i < poly.length; i++) {
                Point point = poly[i];
                liftedPoly[i] = liftPointToStair(point, stairElems, tolerance);
            }
            liftedPolys.add(liftedPoly);
        }
        return liftedPolys;
    }

    /**
     * Lifts the point to the highest landing or step elevation found within the tolerance square
     * around it. The point is returned unchanged if nothing is found.
     */
    private Point liftPointToStair(Point point, VerticalAccessElement[] stairElems, double tolerance) {
        Double maxH = null;
        // A square of side twice the tolerance around the point, flat at z 0; with tolerance 100
        // around (10, 20) it spans x from -90 to 110 and y from -80 to 120.
        Point[] searchRectangle = {
                new Point(point.x + tolerance, point.y + tolerance, 0.0),
                new Point(point.x - tolerance, point.y + tolerance, 0.0),
                new Point(point.x - tolerance, point.y - tolerance, 0.0),
                new Point(point.x + tolerance, point.y - tolerance, 0.0)};
        Area pointArea = LayoutPlugin.polygonToArea(searchRectangle);
        for (VerticalAccessElement elem : stairElems) {
            if (elem instanceof StairLanding) {
                final StairLanding landing = (StairLanding) elem;

                Area landingArea = LayoutPlugin.polygonToArea(landing.getFootprint());
                // Any overlap above 1.0e-7 counts, so a point near the line between two footprints
                // is tested against both.
                if (GeomUtils2D.areasIntersect(pointArea, landingArea, 1.0e-7)) {
                    // Keeping the highest elevation makes a point between a lower and a higher
                    // step take the higher one.
                    if (maxH == null || maxH < landing.getElevation()) {
                        maxH = landing.getElevation();
                    }
                }
            } else if (elem instanceof StairFlight) {
                final StairFlight flight = (StairFlight) elem;
                final StairStep[] steps = flight.getSteps();
                for (StairStep step : steps) {
                    Area stepArea = LayoutPlugin.polygonToArea(step.getFootprint());
                    if (GeomUtils2D.areasIntersect(pointArea, stepArea, 1.0e-7)) {
                        if (maxH == null || maxH < step.getElevation()) {
                            maxH = step.getElevation();
                        }
                    }
                }
            }
        }
        // With no footprint nearby the same Point instance is returned, keeping its z.
        if (maxH == null) {
            return point;
        }
        return new Point(point.x, point.y, maxH);
    }
}
