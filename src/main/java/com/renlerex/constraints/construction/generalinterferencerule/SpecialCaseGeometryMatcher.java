/*
 * Decides special interference cases between two model components by turning their triangle meshes
 * into 2D shapes and testing those shapes. Meshes are projected onto a vertical plane through a
 * footprint segment, mapped into a local frame where x runs along the segment and y is world
 * height, and unioned into an Area. Subclasses implement matches() with these projections and with
 * the cut-through, thickness and neighbour-merge helpers. A component's run direction comes from
 * nearby system neighbours, from its face areas, or from its footprint's longer bounding-box side.
 * FootprintInfo objects are cached per entity, and the horizontal flag switches neighbour search
 * and distance between plan and height.
 */
package com.renlerex.constraints.construction.generalinterferencerule;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Plane;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SConnects;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.buildingservices.SCableCarrier;
import com.renlerex.sae.renlerex.construction.buildingservices.SCableCarrierFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionFlowElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowSegment;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.locationsplugin.spacesearcher.WallSpaceSearcher;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public abstract class SpecialCaseGeometryMatcher {
    /**
     * Threshold for getSegmentAlongDirection: a side counts as running along a direction when the
     * absolute cosine exceeds about 0.707.
     */
    protected static final double ANGLE_COS_45 = Math.cos(Math.toRadians(45));

    /**
     * Length used both as the default neighbour search radius and as the size that each piece left
     * after a cut must exceed in dimensionAlongVectorSmallerThanTolerance.
     */
    protected double tolerance = 10;
    protected final SEntity component1;
    protected final SEntity component2;
    /**
     * When true, neighbours are searched and measured in plan via footprints; when false, by the
     * gap between vertical extents.
     */
    protected boolean horizontal = true;
    /**
     * Holds one FootprintInfo per entity, so footprints and bounding-box segments are built only
     * once per matcher.
     */
    private HashMap<SEntity, FootprintInfo> componentToFootprintInfo;

    protected SpecialCaseGeometryMatcher(SEntity entity1, SEntity entity2) {
        componentToFootprintInfo = new HashMap<SEntity, FootprintInfo>();
        component1 = entity1;
        component2 = entity2;
    }

    public abstract boolean matches();

    /**
     * Returns the cached FootprintInfo, creating and storing it on the first request for that
     * entity.
     */
    protected FootprintInfo getFootprintInfo(SEntity component) {
        FootprintInfo info = componentToFootprintInfo.get(component);
        if(info == null) {
            info = new FootprintInfo(component);
            componentToFootprintInfo.put(component, info);
        }
        return info;
    }

    protected Point[] projectGeometryOnPlaneDefinedByLine(SEntity component, Point3d origin, Point[] segment) {
        Area result = getProjectAreaOnPlaneDefinedByLine(component, origin, segment);
        return projectGeometryOnPlaneDefinedByLine(result);
    }

    /**
     * Only the first polygon from LayoutPlugin.areaToPolygons is returned, so a projection that
     * splits into several pieces is reduced to one; an empty area yields an empty array.
     */
    protected Point[] projectGeometryOnPlaneDefinedByLine(Area projectedArea) {
        Collection<Point[]> polygons = new ArrayList<Point[]>();
        LayoutPlugin.areaToPolygons(projectedArea, polygons, null);
        if(!polygons.isEmpty()) {
            return polygons.iterator().next();
        }
        return new Point[0];
    }

    protected Area getProjectAreaOnPlaneDefinedByLine(SEntity component, Point3d origin, Point[] segment) {

        // The third plane point lies 1000 above the segment end, so the plane is vertical and
        // contains the segment.
        Point elevatedPoint = new Point(segment[1]);
        elevatedPoint.z += 1000;
        Point[] planePoints = new Point[] {segment[0], segment[1], elevatedPoint};
        Plane plane = new Plane(planePoints);

        ArrayList<Area> triangles = new ArrayList<Area>();

        // reuse following objects
        Point p1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        Point[] triangle = {p1, p2, p3};

        Point3d lower = new Point(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        Point3d upper =
            new Point(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        BoundingBox bb = new BoundingBox(lower, upper);

        // Arrays.asList is backed by the triangle array, so projectPointsToXY changes p1, p2 and
        // p3 in place and polygonToArea then reads the projected coordinates.
        List<Point> trianglePts = Arrays.asList(triangle);
        TriangleIterator iterator =
            Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(component);
        while(iterator.hasNext()) {
            iterator.next(p1, p2, p3);
            bb.combine(triangle);

            // Vertices are first flattened onto the plane; the following change of frame puts all
            // three at the same local depth, so the triangle can be read as 2D.
            plane.projectToPlane(triangle);
            // project triangle to plane defined by the line and the future z axis (perpendicular
            // to the x axis)
            projectPointsToXY(trianglePts, origin, segment);

            Area area = LayoutPlugin.polygonToArea(triangle);
            triangles.add(area);
        }
        // The union of all triangle areas is the component's outline as seen perpendicular to the
        // segment.
        Area result = new Area();
        LayoutPlugin.areaUnion(result, triangles);
        return result;
    }

    /**
     * Fills projectionPoints, which needs at least segments.length slots, with one outline per
     * segment plane, and returns false at the first outline that is not rectangular or whose
     * minimum box is tilted against local x, leaving later slots unset.
     */
    protected boolean isRectangularProjection(SEntity entity, Point origin, Point[][] segments,
        Point[][] projectionPoints) {
        for(int i = 0; i < segments.length; i++) {
            Point[] segment = segments[i];
            projectionPoints[i] = projectGeometryOnPlaneDefinedByLine(entity, origin, segment);
            if(!WallSpaceSearcher.isRectangular(projectionPoints[i], false) ||
                !boundingBoxIsAxisAligned(projectionPoints[i]))
                return false;
        }
        return true;
    }

    /**
     * Builds a frame at origin with x along the segment, y as world up and the third axis x cross
     * y, then applies its inverse so world points become along-segment, height and plane-offset
     * coordinates. A zero-length segment falls back to world x with world y as the third axis.
     */
    protected static void projectPointsToXY(List<Point> points, Point3d origin, Point3d[] segment) {
        Vector3d xAxis = new Vector3d();
        Vector3d yAxis = new Vector3d(0, 0, 1);
        Vector3d zAxis = new Vector3d();
        xAxis.sub(segment[1], segment[0]);
        double lenX = xAxis.length();
        if(lenX > 0) {
            xAxis.scale(1 / lenX);
            zAxis.cross(xAxis, yAxis);
        } else {
            xAxis.set(1, 0, 0);
            zAxis.set(0, 1, 0);
        }

        TransformationMatrix transform = new TransformationMatrix();
        transform.setLocation(origin.x, origin.y, origin.z);
        transform.setRotation(xAxis, yAxis, zAxis);
        transform.invert();

        for(Point3d point : points) {
            transform.transform(point);
        }
    }

    /**
     * Reports a cut-through only when subtracting cutThroughArea leaves exactly two pieces after
     * pruning and neither is at most tolerance in its checked dimension. Example: a pipe fully
     * crossed by a slab leaves a piece above and one below; a pipe ending inside the slab leaves
     * one piece and gives false.
     */
    protected boolean areaIsCutThroughWithArea(Area area, Area cutThroughArea, Vector3d v) {
        // Area.subtract changes its receiver, so ImmutableArea inputs are copied; any other input
        // is changed for the caller.
        if(area instanceof ImmutableArea) {
            area = new Area(area);
        }

        area.subtract(cutThroughArea);

        switch(dimensionAlongVectorSmallerThanTolerance(area, v, 2, 2)) {
            case 'l':
                return true;
            default:
                return false;
        }

    }

    /**
     * Returns 'w' when the polygon count lies outside [minNrPolygons, maxNrPolygons], 's' when any
     * polygon passes dimensionAlongVectorSmallerThan against tolerance, and 'l' otherwise.
     */
    protected char dimensionAlongVectorSmallerThanTolerance(Area area, Vector3d v,
        int minNrPolygons, int maxNrPolygons) {
        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        LayoutPlugin.areaToPolygons(area, polygons, null);
        // LayoutPlugin.removePolygons only runs when there are more polygons than the minimum, and
        // the count is checked again after it.
        if(polygons.size() > minNrPolygons) {
            LayoutPlugin.removePolygons(polygons, 10);
        }
        if(polygons.size() < minNrPolygons || polygons.size() > maxNrPolygons) {
            return 'w';
        }
        for(Point[] points : polygons) {
            if(dimensionAlongVectorSmallerThan(points, tolerance, v)) {
                return 's';
            }
        }
        return 'l';
    }

    /**
     * Flow segments other than cable carriers and their fittings use neighbours within tolerance,
     * or face areas when there are none; every other entity uses its footprint's longer
     * bounding-box side.
     */
    protected Vector3d getDirection(SEntity component) {
        Vector3d direction = null;
        if(component instanceof SFlowSegment && !(component instanceof SCableCarrier) &&
            !(component instanceof SCableCarrierFitting)) {
            Collection<SEntity> neighbors = findNeighborsInSystem(component, tolerance);
            if(!neighbors.isEmpty()) {
                direction = getDirectionToNeighbors(component, neighbors);
            } else {
                direction = getDirectionFromShape(component);
            }
        }
        if(direction == null) {
            Point[] longerSegment = getFootprintInfo(component).getLongerBBSegment();
            direction = getDirection(longerSegment);
        }
        return direction;
    }

    /**
     * Chooses between the footprint's two bounding-box sides by comparing side-face area. Example:
     * a box 1000 long along x with a 100 by 100 section gives 100000 for its counted long face and
     * 10000 for its counted end face, so the longer direction wins; a tie returns the shorter
     * direction.
     */
    Vector3d getDirectionFromShape(SEntity component) {
        FootprintInfo info = getFootprintInfo(component);
        Point[] longer = info.getLongerBBSegment();
        Point[] shorter = info.getShorterBBSegment();

        Vector3d longerDir = getDirection(longer);
        Vector3d shorterDir = getDirection(shorter);

        Point3d p1 = new Point3d();
        Point3d p2 = new Point3d();
        Point3d p3 = new Point3d();
        Vector3d result = new Vector3d();
        double longerArea = 0;
        double shorterArea = 0;
        TriangleIterator iterator =
            Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(component);
        while(iterator.hasNext()) {
            iterator.next(p1, p2, p3);
            // The cross product's length is twice the triangle area; the vector is normalised only
            // afterwards for the face test.
            GeomUtils.triangleCrossProduct(p1, p2, p3, result);
            double area = result.length() / 2.0;
            GeomUtils.safeNormalize(result);

            // only the horizontal part of the normal is compared
            result.z = 0;

            // Skips faces whose horizontal normal does not point to positive x (or to positive y
            // when x is 0). This drops horizontal faces and counts only one face of each opposite
            // pair.
            if(!(result.x > 0) && !(result.x == 0 && result.y > 0)) {
                continue;
            }
            // A normal nearly perpendicular to the longer direction belongs to a face running
            // along it, so its area counts for the longer side.
            if(Math.abs(result.dot(longerDir)) < 0.5) {
                longerArea += area;
            } else {
                shorterArea += area;
            }
        }
        return (longerArea > shorterArea ? longerDir : shorterDir);
    }

    private Vector3d getDirectionToNeighbors(SEntity component, Collection<SEntity> neighbors) {
        // Gathers the component's footprint and each neighbour's footprint for the static
        // geometric version.
        Point[] fp = getFootprintInfo(component).getFootPrint();
        Point[][] fps = new Point[neighbors.size()][];
        int i = 0;
        for(SEntity sEntity : neighbors) {
            fps[i++] = getFootprintInfo(sEntity).getFootPrint();
        }
        return getDirectionToNeighbors(fp, fps);
    }

    /**
     * Candidates are the system's members plus, for distribution elements, flow elements connected
     * in either direction, minus the component itself. The search margin applies in plan when
     * horizontal and in height otherwise, and only candidates strictly closer than the given
     * tolerance are kept, so tolerance 0 keeps none because getDistance is never negative.
     */
    Collection<SEntity> findNeighborsInSystem(SEntity component, double tolerance) {
        SSystem system = component.getSystem();
        HashSet<SEntity> componentsInSystem = new HashSet<SEntity>();
        if(system != null) {
            componentsInSystem.addAll(system.getRelated(Groups.class, true, SEntity.class));
        }
        if(component instanceof SDistributionElement) {
            HashSet<SDistributionFlowElement> connected = new HashSet<SDistributionFlowElement>();
            component.getRelated(SConnects.class, true, SDistributionFlowElement.class,
                Integer.MAX_VALUE, connected);
            component.getRelated(SConnects.class, false, SDistributionFlowElement.class,
                Integer.MAX_VALUE, connected);
            componentsInSystem.addAll(connected);
        }

        componentsInSystem.remove(component);
        IComponent[] components =
            ModelSearchTreePlugin.getInstance().search(component, horizontal ? tolerance : 0,
                horizontal ? 0 : tolerance);
        ArrayList<SEntity> neighbors = new ArrayList<SEntity>(2);
        for(IComponent c : components) {
            if(c != component && componentsInSystem.contains(c)) {
                double d = getDistance(component, (SEntity)c);
                if(d < tolerance) {
                    neighbors.add((SEntity)c);
                }
            }
        }
        return neighbors;
    }

    /**
     * In vertical mode only the z ranges of the bounds matter. Example: [0,100] and [120,200] give
     * 100 - 120 = -20, a distance of 20; [0,100] and [50,200] overlap by 50 and give 0.
     */
    double getDistance(SEntity component, SEntity c) {
        if(horizontal) {
            Point[] fp1 = getFootprintInfo(component).getFootPrint();
            Point[] fp2 = getFootprintInfo(c).getFootPrint();
            return GeomUtils2D.polygonPolygonDistance(fp1, fp2);
        }

        Point3d l1 = new Point3d();
        Point3d u1 = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds(component, l1, u1);
        Point3d l2 = new Point3d();
        Point3d u2 = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds(c, l2, u2);

        double intersection = Math.min(u1.z, u2.z) - Math.max(l1.z, l2.z);
        if(intersection > 0) {
            return 0;
        }
        return Math.abs(intersection);
    }

    /**
     * Casts a ray from each box edge midpoint along its perpendicular and counts hits on the
     * neighbours' box edges. Hits are pooled by edge-index parity, since opposite edges of a
     * four-corner box are parallel, and the perpendicular of edge 0 or 1 from the larger pool is
     * returned; a tie picks edge 1. The sign follows that edge, not the side where the neighbours
     * lie.
     */
    protected static Vector3d getDirectionToNeighbors(Point[] footprint,
        Point[]... neighborFootprints) {
        Point[] bb = RotatingCalipers.minimumAreaBoundingBox2D(footprint);
        Point[][] neighborbbs = new Point[neighborFootprints.length][];
        for(int i = 0; i < neighborFootprints.length; i++) {
            neighborbbs[i] = RotatingCalipers.minimumAreaBoundingBox2D(neighborFootprints[i]);
        }
        int[] nrIntersections = new int[2];

        Vector3d normal = new Vector3d();
        Point midPoint = new Point();
        for(int i = 0; i < bb.length; i++) {
            Point p0 = bb[i];
            Point p1 = bb[(i + 1) % bb.length];
            midPoint.interpolate(p0, p1, 0.5);
            getNormal(normal, p0, p1);
            for(int j = 0; j < neighborbbs.length; j++) {
                Point[] nbb = neighborbbs[j];
                int intersections = getNrIntersections(normal, midPoint, nbb);
                nrIntersections[i % 2] += intersections;
            }
        }

        // The side with more intersections is the side whose normal we want to use.
        int startIndex = nrIntersections[0] > nrIntersections[1] ? 0 : 1;
        getNormal(normal, bb[startIndex], bb[(startIndex + 1) % bb.length]);

        return normal;
    }

    /**
     * Rotates the unit edge direction a quarter turn clockwise in plan, (dx, dy) becoming (dy,
     * -dx), with z cleared.
     */
    private static void getNormal(Vector3d normal, Point p0, Point p1) {
        normal.sub(p1, p0);
        GeomUtils.safeNormalize(normal);
        normal.set(normal.y,-normal.x,0);
    }

    /**
     * An edge is hit when the ray and the edge line intersect, the hit lies ahead of the midpoint
     * and it falls between the edge's end points.
     */
    static int getNrIntersections(Vector3d normal, Point midPoint, Point[] nbb) {
        int nrIntersections = 0;
        Point result = new Point();
        for(int j = 0; j < nbb.length; j++) {
            Point np0 = nbb[j];
            Point np1 = nbb[(j + 1) % nbb.length];
            Vector3d neighborDirection = new Vector3d();
            neighborDirection.sub(np1, np0);
            GeomUtils.safeNormalize(neighborDirection);
            if(GeomUtils2D.rayRayIntersection(midPoint, normal, np0, neighborDirection, result) &&
                isPointInDirectionOfNormal(midPoint, normal, result) &&
                GeomUtils.isPointBetweenPoints(np0, np1, result)) {
                nrIntersections++;
            }
        }
        return nrIntersections;
    }

    private static boolean isPointInDirectionOfNormal(Point midPoint, Vector3d normal,
        Point result) {
        Vector3d vector = new Vector3d();
        vector.sub(result, midPoint);
        // A hit at the midpoint itself cannot be normalised and still counts; any other hit must
        // lie ahead with cosine above 0.1.
        if(!GeomUtils.safeNormalize(vector)) {
            return true;
        }
        return vector.dot(normal) > 0.1;
    }

    /**
     * Accepts the outline when the longer side of its minimum box has |cos| below 0.001 or above
     * 0.999 against local x, that is within about 2.6 degrees of parallel.
     */
    protected boolean boundingBoxIsAxisAligned(Point[] projectionPoints) {
        Point[] projectionBB = RotatingCalipers.minimumAreaBoundingBox2D(projectionPoints);
        Point[] projectionSegment = RotatingCalipers.getLongerBoundingBoxSegment(projectionBB);
        Vector3d v = getDirection(projectionSegment);
        Vector3d x = new Vector3d(1, 0, 0);
        double dot = Math.abs(x.dot(v));
        return dot < 0.001 || dot > 0.999;
    }

    /**
     * Appends area to the caller's list, grows a copy of each area by tolerance, unions them and
     * shrinks the union by tolerance, so pieces split by small gaps join while the outline returns
     * near its original size.
     */
    protected Area mergeAreas(Area area, ArrayList<Area> areas, double tolerance) {
        Area merged = new Area();
        areas.add(area);
        ArrayList<Area> grownAreas = new ArrayList<Area>();
        for(Area listedArea : areas) {
            Area grownArea = new Area(listedArea);
            LayoutPlugin.resizeArea(grownArea, tolerance);
            grownAreas.add(grownArea);
        }
        LayoutPlugin.areaUnion(merged, grownAreas);
        LayoutPlugin.resizeArea(merged, -tolerance);
        return merged;
    }

    /**
     * For each piece of the overlap of area1 and area2, subtracts the box side aligned with dir
     * (shorter side tried first, |cos| above 0.99), clamping at 0. Example: a slab 200 thick
     * overlapped by the pipe over 150 of its height leaves 50. Neither input area is changed.
     */
    protected double getMissingLengthToCutThrough(Area area1, Area area2, Vector3d dir,
        double remainingThickness) {
        area1 = new Area(area1);
        area1.intersect(area2);
        Collection<Point[]> polygons = new ArrayList<Point[]>();
        LayoutPlugin.areaToPolygons(area1, polygons, null);
        for(Point[] points : polygons) {
            Point[] mabb = RotatingCalipers.minimumAreaBoundingBox2D(points);
            Point[] shorter = RotatingCalipers.getShorterBoundingBoxSegment(mabb);
            Vector3d direction = getDirection(shorter);
            if(Math.abs(direction.dot(dir)) > 0.99) {
                remainingThickness -= shorter[1].distance(shorter[0]);
            } else {
                Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment(mabb);
                direction = getDirection(longer);
                if(Math.abs(direction.dot(dir)) > 0.99) {
                    remainingThickness -= longer[1].distance(longer[0]);
                }
            }
            if(remainingThickness <= 0) {
                remainingThickness = 0;
                break;
            }
        }
        return remainingThickness;
    }

    /**
     * Returns the longer side of the minimum box when it lies within 45 degrees of dir, otherwise
     * the shorter side.
     */
    protected Point[] getSegmentAlongDirection(Vector3d dir, Point[] fp) {
        Point[] bb = RotatingCalipers.minimumAreaBoundingBox2D(fp);
        Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment(bb);
        Vector3d longerDirection = getDirection(longer);
        if(Math.abs(longerDirection.dot(dir)) > ANGLE_COS_45) {
            return longer;
        }

        return RotatingCalipers.getShorterBoundingBoxSegment(bb);
    }

    /**
     * Measures the shorter box side when it is aligned with direction, otherwise the longer side;
     * both lengths are rounded by the unit settings first, so values that round equal count as not
     * larger.
     */
    private static boolean dimensionAlongVectorSmallerThan(Point[] points, double dimension,
        Vector3d direction) {
        Point[] bb = RotatingCalipers.minimumAreaBoundingBox2D(points);
        final Point[] shorter =
            RotatingCalipers.getShorterBoundingBoxSegment(RotatingCalipers.minimumAreaBoundingBox2D(bb));
        if(segmentAlignedWith(shorter, direction)) {
            return getRoundedLength(shorter[0].distance(shorter[1])) <= getRoundedLength(dimension);
        }
        final Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment(bb);
        return getRoundedLength(longer[0].distance(longer[1])) <= getRoundedLength(dimension);
    }

    static double getRoundedLength(double val) {
        return UnitSettingPlugin.getInstance().getLengthFormat().getRoundedInternalValue(val);
    }

    private static boolean segmentAlignedWith(Point[] shorter, Vector3d direction) {
        Vector3d v = getDirection(shorter);
        return Math.abs(v.dot(direction)) > 0.99;
    }

    /**
     * Unit vector from segment[0] to segment[1].
     */
    protected static Vector3d getDirection(Point[] segment) {
        Vector3d direction = new Vector3d();
        direction.sub(segment[1], segment[0]);
        GeomUtils.safeNormalize(direction);
        return direction;
    }

}
