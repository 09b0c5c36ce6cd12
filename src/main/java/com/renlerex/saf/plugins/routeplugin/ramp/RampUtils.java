/*
 * Derives a ramp's flights and landings from its 3D geometry and wires them into a route graph.
 * createRampProperties(SElement) takes candidate planes from getPlaneAndAreas, which builds either
 * one synthetic plane over the plan rectangle or a set of gently tilted ramp planes filtered by
 * addPlane. It then turns each plane into a landing or a flight and sorts them by elevation;
 * elements without triangles are handled through their decomposed parts. addRampToGraph reads a
 * ramp's properties from RoutePlugin and adds flight edges, landing links and vertical edges to a
 * RouteGraph, snapping endpoint heights to nearby space levels.
 */
package com.renlerex.saf.plugins.routeplugin.ramp;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.PlaneArea;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RoutePoint;
import com.renlerex.saf.plugins.routeplugin.graph.VerticalEdge;
import com.renlerex.saf.plugins.routeplugin.graph.VerticalVertex;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class RampUtils
{
    private final static PointElevationComparator POINT_ELEVATION_COMPARATOR = new PointElevationComparator();
    private final static RampElementElevationComparator ELEMENT_ELEVATION_COMPARATOR = new RampElementElevationComparator();
    /**
     * Largest height difference for which addRampToGraph snaps a flight endpoint to a space level.
     */
    private final static double END_POINT_LEVEL_TOLERANCE = 500.0;
    private final static double MINIMUM_RAMP_SIZE = 500.0;
    /**
     * 500 squared, i.e. 250000; it serves as the minimum plane area and, in getPlaneAndAreas, as
     * the minimum squared side length of a flight rectangle.
     */
    private final static double MINIMUM_RAMP_FLIGHT_AREA = MINIMUM_RAMP_SIZE * MINIMUM_RAMP_SIZE;
    /**
     * Priority given to every flight and landing RouteEdge.
     */
    private final static int RAMP_PRIORITY = 1;

    /**
     * Pairs a candidate plane with its plan rectangle; createRampProperties later overwrites that
     * rectangle's corners in place with their heights on the plane.
     */
    private static class PlaneAndArea
    {
        private final PlaneArea plane;
        private Point[] mbr;
        private PlaneAndArea(PlaneArea plane, Point[] mbr)
        {
			this.plane = plane;
            this.mbr = mbr;

        }
    }

    /**
     * Sorts by ascending z; if either argument is not a Tuple3d, the pair compares as equal.
     */
    private static class PointElevationComparator
        implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            if (o1 instanceof Tuple3d && o2 instanceof Tuple3d)
            {
                Tuple3d t1 = (Tuple3d) o1;
                Tuple3d t2 = (Tuple3d) o2;
                return t1.z == t2.z ? 0 : t1.z < t2.z ? -1 : 1;
            }
            return 0;
        }
    }

    /**
     * Ranks a flight by the mean of its begin and end elevations and a landing by its elevation;
     * any other object counts as 0. Example: a flight from 0 to 1000 ranks at 500, so it sorts
     * after a landing at 0 and before one at 1000.
     */
    private static class RampElementElevationComparator
        implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            double ele1 = 0.0;
            if (o1 instanceof RampFlight)
            {
                RampFlight flight = (RampFlight) o1;
                ele1 = 0.5 * (flight.getBeginElevation() + flight.getEndElevation());
            }
            else if (o1 instanceof RampLanding)
            {
                ele1 = ((RampLanding) o1).getElevation();
            }

            double ele2 = 0.0;
            if (o2 instanceof RampFlight)
            {
                RampFlight flight = (RampFlight) o2;
                ele2 = 0.5 * (flight.getBeginElevation() + flight.getEndElevation());
            }
            else if (o2 instanceof RampLanding)
            {
                ele2 = ((RampLanding) o2).getElevation();
            }

            return ele1 == ele2 ? 0 : ele1 < ele2 ? -1 : 1;
        }
    }

    /**
     * Accepts a plane only if its area exceeds 250000 and it faces upwards at a tilt whose
     * tangent, the horizontal over the vertical normal part, is at most 0.5. Example: normal
     * (0.447, 0, 0.894) gives 0.5 and is accepted. A vertical wall has normal.z near 0 and fails
     * the 0.001 test, which also keeps the division away from zero.
     */
    private static boolean isValidFlightPlane(PlaneArea plane)
    {
        if (plane.getArea() > MINIMUM_RAMP_FLIGHT_AREA)
        {
            Vector3d normal = plane.getNormal();

            if (normal.z > 0.001)
            {

                double xy = Math.sqrt(normal.x * normal.x + normal.y * normal.y);
                double slope = xy / normal.z;
                if (slope <= 0.5)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Merges the elements that createRampProperties(SElement) returns for each component, then
     * sorts the merged list, since each component's list was sorted only on its own. Returns null
     * for an empty collection or when no component yields elements; every entry must be an
     * SElement, or the cast fails.
     */
    private RampProperties createRampProperties(Collection components)
    {
        RampProperties result = null;
        if (!components.isEmpty())
        {
            ArrayList elements = new ArrayList();
            Iterator iter = components.iterator();
            while (iter.hasNext())
            {
                SElement component = (SElement) iter.next();
                RampProperties subProperties = createRampProperties(component);
                if (subProperties != null)
                {
                    VerticalAccessElement[] subElements = subProperties.getElements();
                    for (int i = 0; i < subElements.length; i++)
                    {
                        elements.add(subElements[i]);
                    }
                }
            }
            if (!elements.isEmpty())
            {
                Collections.sort(elements, ELEMENT_ELEVATION_COMPARATOR);
                result = new RampProperties(elements);
            }
        }
        return result;
    }

    /**
     * The first plane is always accepted. A plane whose rectangle overlaps no accepted one by more
     * than half is appended. One that overlaps but lies above none of the overlapping planes is
     * dropped. The loop stops at the first replacement, so each call removes at most one plane.
     */
    private void addPlane(ArrayList planes, PlaneAndArea newPlane)
    {
        /*
         * A new plane replaces an accepted plane whose MBR overlaps the new
         * MBR by more than half and which lies below the new plane.
         */
        boolean add = planes.isEmpty();
        boolean overlaps = false;
        Point newPoint = newPlane.plane.getPoint();

        Iterator iter = planes.iterator();
        while(iter.hasNext() && !add)
        {
            PlaneAndArea plane = (PlaneAndArea) iter.next();
            Area intersectionArea = LayoutPlugin.polygonToArea(plane.mbr);
            Area newArea = LayoutPlugin.polygonToArea(newPlane.mbr);
            intersectionArea.intersect(newArea);

            // Overlap is measured against the new rectangle's area: with a new area of 100, an
            // overlap of 60 counts and one of 50 does not.
            if (LayoutPlugin.getArea(intersectionArea) > 0.5 * LayoutPlugin.getArea(newArea) )
            {
                overlaps = true;
                Point p = plane.plane.getPoint();
                Vector3d n = plane.plane.getNormal();

                Vector3d v = new Vector3d();
                v.sub(newPoint, p);

                // A positive value puts the new reference point on the normal side of the accepted
                // plane. Flight normals point upwards because isValidFlightPlane requires normal.z
                // > 0.001, so this means above.
                if (v.dot(n) > 0.0)
                {
                    //Remove previous, i.e. currently lower, flight
                    iter.remove();
                    //Add current, i.e. the new higher flight.
                    add = true;
                }
            }
        }
        if (add || !overlaps)
        {
            planes.add(newPlane);
        }
    }

    /**
     * Scans every vertex of the ramp's scene geometry and keeps the one with the greatest z; on a
     * tie, the first one met is kept.
     */
    private Point3d getTopPoint(SElement ramp)
    {
        Point3d point = new Point3d();
        Point top = new Point();
        double maxZ = -Double.MAX_VALUE;
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        PointIterator points = sm.getPointIterator(ramp);
        while (points.hasNext())
        {
            points.next(point);
            if (point.z > maxZ)
            {
                maxZ = point.z;
                top.set(point);
            }
        }
        return top;
    }

    private ArrayList getPlaneAndAreas(SElement ramp)
    {
        ArrayList result = new ArrayList();
        Point[] fp = LayoutPlugin.getFootprint(ramp);
        Point[] mbr = GeomUtils.minimumAreaBoundingBox2d(fp);
        double mbrArea = GeomUtils2D.polygonArea(mbr);
        // Example: a footprint of 700 inside a rectangle of 1000 falls below 850, so the single
        // synthetic plane is built.
        if (GeomUtils2D.polygonArea(fp) < 0.85 * mbrArea)
        {
            /*
             * This ramp does not fill the bounding box. In this case, a single
             * candidate flight plane is built from the bounding box, rising
             * towards the top point of the ramp.
             */
            Point[][] shortSegments = RotatingCalipers.getShortSegmentsFromBoundingBox(mbr);
            Point3d lower = new Point3d();
            Point3d upper = new Point3d();
            ModelSearchTreePlugin.getInstance().getBounds(ramp, lower, upper);
            Point3d topPoint = getTopPoint(ramp);
            Point3d[] planePoints = new Point3d[3];
            int low = 0;
            int up = 1;
            // The short side whose first corner lies nearer the top point becomes the upper edge,
            // and the other becomes the lower edge.
            if (shortSegments[0][0].distanceSquared(topPoint) < shortSegments[1][0].distanceSquared(topPoint))
            {
                low = 1;
                up = 0;
            }
            planePoints[0] = new Point3d();
            // The plane passes through the upper edge's midpoint at the top of the bounds and
            // through both lower-edge corners at the bottom, so it rises from the lower short side
            // to the upper one.
            planePoints[0].interpolate(shortSegments[up][0], shortSegments[up][1], 0.5);
            planePoints[1] = shortSegments[low][0];
            planePoints[2] = shortSegments[low][1];

            planePoints[0].z = upper.z;
            planePoints[1].z = lower.z;
            planePoints[2].z = lower.z;

            Vector3d normal = new Vector3d();
            Vector3d v1 = new Vector3d();
            Vector3d v2 = new Vector3d();
            v1.sub(planePoints[1], planePoints[0]);
            v2.sub(planePoints[2], planePoints[0]);

            normal.cross(v1, v2);
            normal.normalize();
            // The sign of the cross product depends on corner order; the flip keeps the normal
            // pointing up like those of the other candidates.
            if (normal.z < 0.0)
            {
                normal.negate();
            }
            PlaneArea plane = new PlaneArea(new Point(planePoints[0]), normal);
            result.add(new PlaneAndArea(plane, mbr));
        }
        else
        {
            PlaneArea[] allPlanes = PlaneArea.getPlaneAreas(ramp);

            for (int i = 0; i < allPlanes.length; i++)
            {
                PlaneArea plane = allPlanes[i];
                if (isValidFlightPlane(plane))
                {
                    Area area = LayoutPlugin.getProjectedAreaOnPlane(ramp, plane.getPoint(),
                        plane.getNormal());

                    if (!area.isEmpty())
                    {
                        Point[] mb = LayoutPlugin.getMinumumAreaBoundingRectangle(area);
                        // Comparing the smaller squared side with 250000 requires both sides to
                        // exceed 500; a 600 by 400 rectangle gives 160000 and is rejected.
                        if (Math.min(mb[0].distanceSquared(mb[1]), mb[1].distanceSquared(mb[2])) > MINIMUM_RAMP_FLIGHT_AREA)
                        {

                            PlaneAndArea planeAndArea = new PlaneAndArea(plane, mb);
                            addPlane(result, planeAndArea);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null for railings and whenever no flight or landing is found.
     */
    public RampProperties createRampProperties(SElement ramp)
    {

        RampProperties result = null;

        /*
         * Railings may be mistakenly interpreted as ramps, so they are skipped.
         */
        if (ramp instanceof SRailing)
        {
            return null;
        }

        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        TriangleIterator triIter = sm.getTriangleIterator(ramp);

        // An element with no triangles of its own is resolved through its decomposed parts,
        // recursing until geometry is found.
        if (!triIter.hasNext())
        {
            SortedSet components = ramp.getRelated(SDecomposes.class, true, SElement.class);
            return createRampProperties(components);
        }

        ArrayList candidates = getPlaneAndAreas(ramp);
        ArrayList elements = new ArrayList();
        if (!candidates.isEmpty())
        {
            Point lower = new Point();
            Point upper = new Point();
            Iterator iter = candidates.iterator();
            while (iter.hasNext())
            {
                PlaneAndArea planeAndArea = (PlaneAndArea) iter.next();
                Point point = planeAndArea.plane.getPoint();
                Vector3d normal = planeAndArea.plane.getNormal();
                double xy = Math.sqrt(normal.x * normal.x + normal.y * normal.y);
                double slope = xy / normal.z;
                // A tangent below 0.01 counts as flat, so the plane becomes a landing at its
                // reference point's height, with the rectangle as footprint.
                if (slope < 0.01)
                {
                    elements.add(new RampLanding(planeAndArea.mbr, point.z));
                }
                else
                {
                    Point[] mbr = planeAndArea.mbr;
                    int nIntersections = 0;
                    // Each rectangle corner is lifted onto the plane along a vertical line from
                    // 100000 below to 100000 above it, and the hit point overwrites the corner in
                    // place.
                    for (int i = 0; i < mbr.length; i++)
                    {
                        lower.set(mbr[i]);
                        upper.set(mbr[i]);
                        lower.z -= 100000.0;
                        upper.z += 100000.0;
                        Point intersection = GeomUtils.linePlaneIntersect3d(point, normal, lower, upper);
                        if (intersection != null)
                        {
                            mbr[i].set(intersection);
                            nIntersections++;
                        }
                    }
                    // Only a four-corner rectangle whose corners all hit the plane becomes a
                    // flight; any other candidate is dropped.
                    if (nIntersections == 4 && nIntersections == mbr.length)
                    {
                        // After sorting by height, the two lowest corners form the begin edge and
                        // the two highest form the end edge, giving the begin and end elevations.
                        // Example: corners at 0, 0, 1000 and 1000 give elevations 0 and 1000.
                        Arrays.sort(mbr, POINT_ELEVATION_COMPARATOR);
                        double beginElevation = mbr[0].z;
                        double endElevation = mbr[mbr.length - 1].z;
                        // Setting z to 0 leaves plan-only edges, so the widths and length computed
                        // by RampFlight are horizontal.
                        for (int i = 0; i < mbr.length; i++)
                        {
                            mbr[i].z = 0.0;
                        }
                        Point[] beginSegment = { mbr[0], mbr[1] };
                        Point[] endSegment = { mbr[2], mbr[3] };
                        elements.add(new RampFlight(beginSegment, endSegment, beginElevation, endElevation, slope));
                    }
                }
            }
        }

        if (!elements.isEmpty())
        {
            // Sorting by elevation puts the elements in climbing order, and addRampToGraph walks
            // them in that order to place each landing between its neighbouring flights.
            Collections.sort(elements, ELEMENT_ELEVATION_COMPARATOR);
            result = new RampProperties(elements);
        }

        return result;

    }

    /**
     * Returns the level nearest to targetLevel among those closer than tolerance, or targetLevel
     * itself if none is. Example with levels 0, 1000 and 3000 and tolerance 500: 980 becomes 1000,
     * while 1600 stays 1600.
     */
    private double getNearestLevel(double targetLevel, ArrayList levels, double tolerance)
    {
        double result = targetLevel;
        double minDist = Double.MAX_VALUE;
        for (int i = 0; i < levels.size(); i++)
        {
            double level = ((Double) levels.get(i)).doubleValue();
            double dist = Math.abs(targetLevel - level);
            if (dist < minDist && dist < tolerance)
            {
                minDist = dist;
                result = level;
            }
        }
        return result;
    }

    /**
     * Returns an empty array when the ramp has no properties and null when they hold no flight;
     * otherwise returns both endpoints of every flight.
     */
    public RouteEndPoint[] addRampToGraph(SElement ramp, Point center, ArrayList spaceLevels,
        RouteGraph routeGraph)
    {
        RouteEndPoint[] result = null;
        ArrayList routeEndPoints = new ArrayList(spaceLevels.size());
        RampProperties rampProperties = RoutePlugin.getInstance().getRampProperties(ramp);

        if (rampProperties == null)
        {
            return new RouteEndPoint[0];
        }

        IComponent[] components = { ramp };
        VerticalAccessElement[] elements = rampProperties.getElements();
        // Connect all flights and landings to build the ramp graph
        RouteEndPoint lastFlightRep = null;
        RoutePoint lastLandindRp = null;
        // A single vertical vertex at the ramp center, to which every flight endpoint is attached.
        VerticalVertex vv = new VerticalVertex(center, ramp);
        for (int i = 0; i < elements.length; i++)
        {
            if (elements[i] instanceof RampFlight)
            {
                RampFlight flight = (RampFlight) elements[i];
                // The directions are copied so the graph does not share the flight's vectors.
                RouteEndPoint rep1 = new RouteEndPoint(ramp, new Vector3d(flight.getBeginDir()),
                    RouteEndPoint.RAMP);
                RouteEndPoint rep2 = new RouteEndPoint(ramp, new Vector3d(flight.getEndDir()),
                    RouteEndPoint.RAMP);
                Point[] segment1 = flight.getBeginSegment();
                Point[] segment2 = flight.getEndSegment();
                // The endpoints sit at the midpoints of the begin and end edges; their z is
                // overwritten just below.
                rep1.interpolate(segment1[0], segment1[1], 0.5);
                rep2.interpolate(segment2[0], segment2[1], 0.5);

                //Set level of the EndPoints to closest "proper" level
                rep1.z = getNearestLevel(flight.getBeginElevation(), spaceLevels, END_POINT_LEVEL_TOLERANCE);
                rep2.z = getNearestLevel(flight.getEndElevation(), spaceLevels, END_POINT_LEVEL_TOLERANCE);

                routeEndPoints.add(rep1);
                routeEndPoints.add(rep2);
                RouteEdge[] flightEdges = { new RouteEdge(rep1, rep2, RAMP_PRIORITY) };
                routeGraph.addEdge(new RouteGraphEdge(rep1, rep2, flightEdges, components));
                //Attach flight end points to the VerticalVertex at the ramp center
                routeGraph.addEdge(new VerticalEdge(vv, rep1));
                routeGraph.addEdge(new VerticalEdge(vv, rep2));

                // A landing link is added only when a landing came after the previous flight. It
                // runs from that flight's end through the landing centroid to this flight's begin,
                // and two flights with no landing between them get no link here.
                if (lastFlightRep != null && lastLandindRp != null)
                {
                    RouteEdge[] landingEdges = {
                        new RouteEdge(new RoutePoint(lastFlightRep), lastLandindRp, RAMP_PRIORITY),
                        new RouteEdge(lastLandindRp, new RoutePoint(rep1), RAMP_PRIORITY) };
                    routeGraph.addEdge(new RouteGraphEdge(lastFlightRep, rep1, landingEdges,
                        components));
                }
                // Cleared so that a landing is used only by the flight directly after it.
                lastLandindRp = null;
                lastFlightRep = rep2;
            }
            else if (elements[i] instanceof RampLanding)
            {
                RampLanding landing = (RampLanding) elements[i];
                Point[] fp = landing.getFootprint();
                // The landing point is the footprint centroid at the landing's elevation; another
                // landing before the next flight replaces it.
                lastLandindRp = new RoutePoint(0.0, 0.0, 0.0);
                GeomUtils2D.polygonCentroid(fp, lastLandindRp);
                lastLandindRp.z = landing.getElevation();
            }
        }

        if (routeEndPoints.size() > 1)
        {
            result = (RouteEndPoint[]) routeEndPoints.toArray(new RouteEndPoint[routeEndPoints
                .size()]);
        }
        return result;
    }
}
