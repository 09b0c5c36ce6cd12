package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.Polyline;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Vector3d;

/**
 * Static 2D helpers for footprints and bounding boxes. Polygons passed as Point arrays are closed,
 * with the last point repeating the first, because the segment loops pair index i with i+1 only up
 * to length-1.
 */
public class LayoutUtils
{
    private LayoutUtils()
    {
    }
    /**
     * 
     * @return The two short-side segments of the bounding box.
     */
    public static Point[][] getShortSegmentsFromBoundingBox(Point[] bb)
    {
        // bb must hold at least four corners in order around the box. For a 10 by 2 box where
        // bb[0]-bb[1] is the 10-long side, the result is {bb[1],bb[2]} and {bb[3],bb[0]}. A square
        // takes the else branch.
        Point[][] shortSegments = null;
        if (bb[0].distance(bb[1]) > bb[1].distance(bb[2]))
        {
            // The two short sides run in opposite directions around the box, so a perpendicular
            // taken from each turns opposite ways; extendBoundingBox relies on this.
            shortSegments = new Point[][] {{bb[1], bb[2]},{bb[3], bb[0]}};
        }
        else
        {
            shortSegments = new Point[][] {{bb[0], bb[1]},{bb[2], bb[3]}};        
        }
        return shortSegments;
    }
    
    /**
     * @return furthest intersection point along the vector or null if the polys do not intersect.
     */
    private static Point getFurthestIntersectionPointAlongVector(Point[] polygon1, Point[] polygon2, Vector3d vector)
    {
        Point furthest = null;
        // Starting below every possible dot product means any intersection can be returned, so the
        // result is null only when the polygons do not meet.
        double distance = Double.NEGATIVE_INFINITY;
        Vector3d current = new Vector3d();
        for (int i=0; i<polygon1.length-1; i++)
        {
            for (int j=0; j<polygon2.length-1; j++)
            {
                Point p = GeomUtils.segmentSegmentIntersection(polygon1[i], polygon1[i+1], polygon2[j], polygon2[j+1]);
                if (p != null)
                {
                    // if intersection points are on the same line dot product can be used to check if new points are after the previous
                    current.set(p);
                    double currentDistance = vector.dot(current);
                    if (currentDistance > distance)
                    {
                        distance = currentDistance;
                        furthest = p;
                    }
                }
            }
        }
        return furthest;
    }

    private static void setBoundedRectangleValues(Point[] rectangle, Point start, Vector3d dir1, Vector3d dir2)
    {
        // rectangle must hold five Points, and index 4 repeats index 0 so it is a closed polygon
        // for the segment loops. The corners are start, start+dir1, start+dir1+dir2 and
        // start+dir2.
        rectangle[0].set(start);
        rectangle[1].add(rectangle[0], dir1);
        rectangle[2].add(rectangle[1], dir2);
        rectangle[3].sub(rectangle[2], dir1);
        rectangle[4].set(rectangle[0]);         
    }
    public static boolean rectangleFitsIntoPolygon(Point[] polygon, double dim1, double dim2)
    {   
        // Cheap rejection: if the polygon's area is below dim1*dim2, no placement can fit.
        if (GeomUtils2D.polygonArea(polygon) < dim1*dim2)
        {
            return false;
        }
        Point[] rectangle = {new Point(), new Point(), new Point(), new Point(), new Point()};
        Vector3d dir1 = new Vector3d();
        Vector3d dir2 = new Vector3d();
        for (int i=0; i<polygon.length-1; i++)
        {
            double segmentLength = polygon[i].distance(polygon[i+1]);
            dir1.sub(polygon[i+1], polygon[i]);
            // (y, -x) is dir1 turned a quarter turn clockwise, so the rectangle grows to the right
            // of the edge. Which side that is relative to the interior depends on the polygon's
            // winding.
            dir2.set(dir1.y, -dir1.x, 0);   
            for (int j=0; j<2; j++)
            {
                double d1 = j==0 ? dim1 : dim2;
                double d2 = j==0 ? dim2 : dim1;
                
                // try both orientations of the rectangle along the current segment
                if (d1 > segmentLength)
                {
                    // The side laid along the edge must fit on the edge itself, so an orientation
                    // whose side is longer than the edge is skipped.
                    continue;
                }
                // Normalize before scaling on every pass, because the j==0 pass left dir1 and dir2
                // scaled to the other dimension.
                dir1.normalize();
                dir1.scale(d1);
                dir2.normalize();
                dir2.scale(d2);
                
                // create a bounding rectangle
                
                setBoundedRectangleValues(rectangle, polygon[i], dir1, dir2);  
                
                // check if bounding rectangle intersects the original polygon
                
                Point furthestIntersection = getFurthestIntersectionPointAlongVector(polygon, rectangle, dir1);
                if (furthestIntersection == null)
                {
                    // no intersection found, the rectangle fits
                    return true;
                }
                // Second attempt: the rectangle is restarted at the furthest intersection
                // projected onto the edge line, keeping the same orientation.
                GeomUtils.projectPointOnLine(furthestIntersection, polygon[i], polygon[i+1], furthestIntersection, true);
                // move along the current segment the projected distance
                if (d1 <= furthestIntersection.distance(polygon[i+1]))
                {
                    // reuse the rectangle with the new start point
                    setBoundedRectangleValues(rectangle, furthestIntersection, dir1, dir2);
                    
                    furthestIntersection = getFurthestIntersectionPointAlongVector(polygon, rectangle, dir1);
                    if (furthestIntersection == null)
                    {
                        // no intersection found, the rectangle fits
                        return true;
                    }                
                }
            }   
        }              
        return false;
    }    
    /**
     * Returns 0 when Polyline.intersect yields a single merged piece, otherwise the smallest
     * segment-to-segment distance. Returns Double.MAX_VALUE if either polygon has fewer than two
     * points.
     */
    public static double distance2d(Point[] polygon1, Point[] polygon2)
    {
        Point[][] merged = Polyline.intersect(polygon1, polygon2);
        if (merged.length == 1) 
        {
            return 0;
        } 
        double distance = Double.MAX_VALUE;
        for (int i=0; i<polygon1.length-1; i++)
        {
            for (int j=0; j<polygon2.length-1; j++)
            {
                double segmentDistance = GeomUtils.distance(polygon1[i], polygon1[i+1], polygon2[j], polygon2[j+1]);
                distance = Math.min(distance, segmentDistance);
            }
        }
        return distance;
    }

    /**
     * Finds segments of the footprint that are covered by the bounding boxes. Tolerance is used.
     * @return Array of found segments.
     */
    public static Point[][] findSegmentsCoveredByComponents(Point[] footPrint, Point[][] bbs, double tolerance)
    {
        // returnSegments is used to store results and tempSegments bounding area(s) along current wall segment
        ArrayList returnSegments = new ArrayList(footPrint.length);
        Collection tempSegments = new ArrayList(3);
        boolean modifications;

        // Each footprint edge is handled on its own; coverage found on it is gathered in
        // tempSegments before being merged into the result.
        for (int i=0; i<footPrint.length-1; i++)
        {
            modifications = false;
            tempSegments.clear();
            // footprint segment = footPrint[i] -> footPrint[i+1]

            for (int j=0; j<bbs.length; j++)
            {
                // returns null if the bounding box is not dropped on the segment, otherwise two points
                Point[] dropped = LayoutUtils.dropBoundingBoxOnSegment(bbs[j], footPrint[i], footPrint[i+1], tolerance);
                if (dropped!=null) 
                {
                    // could be probably also computed with the dropping method, but this works atleast
                    Point[][] intersection = GeomUtils.boolean1d(footPrint[i], footPrint[i+1], dropped[0], dropped[1], 'i');
                    // Only the first overlap interval between the edge and the dropped extent is
                    // kept.
                    if (intersection!=null && intersection.length>0)
                    {
                        tempSegments.add(intersection[0]);
                    }
                    modifications = true;
                }
            }
            if (modifications)
            {
                for (Iterator k=tempSegments.iterator(); k.hasNext();)
                {
                    Object item = k.next();
                    // Items already collected are skipped so a segment is not listed twice.
                    if (!returnSegments.contains(item))
                    {
                        returnSegments.add(item);
                    }
                }
            }
        }
        
        // clean results

        for (Iterator i=returnSegments.iterator(); i.hasNext();)
        {
            // Pieces shorter than GeomUtils.epsilon are dropped; comparing squared lengths avoids
            // a square root.
            Point[] segment = (Point[]) i.next();
            
            // grab the piece of the wall if it has distance between its start point and end point
            if (segment[0].distanceSquared(segment[1]) <= GeomUtils.epsilon*GeomUtils.epsilon)            
            {
                // Removing through the iterator keeps the ArrayList iteration valid.
                i.remove();
            }
        }
        
        return (Point[][]) returnSegments.toArray(new Point[returnSegments.size()][]);
    }

    /**
     * 
     * @param component
     * @param clazz
     * @param tolerance
     * @return a [maybe empty] Collection of components with XY footprints that are within tolerance.
     */
    public static Collection getReferencedComponents(SEntity component, Class clazz, double tolerance)
    {    
        SEntity storey = ConstructionUtils.getStoreyObject(component);
        // Candidates are limited to entities of clazz related to the same storey through
        // SContains.
        Collection comps = storey.getRelated(SContains.class, true, clazz);
        return getReferencedComponents(component, comps, tolerance);
    }
    /**
     * @param component
     * @param components to compare with
     * @param tolerance
     * @return a [maybe empty] Collection of components with XY footprints that intersect or are within tolerance.
     */
    public static Collection getReferencedComponents(SEntity component, Collection components, double tolerance)
    {
        ArrayList returnComps = new ArrayList();
        Point[] spaceFP = null;       
        try 
        {
            // If the footprint of the reference component cannot be obtained, the result is empty
            // rather than an exception.
            spaceFP = LayoutPlugin.getFootprint(component);
        } catch (Exception e) 
        {
            System.out.println("Problems in getting XY footprint of "+component.getDisplayName());
            return returnComps;
        }
        Iterator comps = components.iterator();
        while (comps.hasNext())
        {
            SEntity candidate = (SEntity) comps.next();
            Point[] candidateFP = LayoutPlugin.getFootprint(candidate);
            // Overlapping footprints are taken without the distance test. Because the test below
            // is a strict < tolerance, a tolerance of 0 admits only overlapping ones.
            if (Polyline.intersect(spaceFP, candidateFP).length > 0)
            {
                returnComps.add(candidate);
            }
            else if (distance2d(spaceFP, candidateFP) < tolerance)
            {
                returnComps.add(candidate);                
            }
        }
        return returnComps;
    }
    /**
     * @param eCase 'a' = all, 's' = short side, 'l' = long side.
     * @return Same bounding box (simple: returned points in same order as in input, allows use of trivial segments) extended with given offset.
     */
    public static Point[] extendBoundingBox(Point[] bb, double distance, char eCase)
    {   
        // Each short side yields two new corners: the first gives returnBB[0] and [1], the second
        // gives [2] and [3].
        Point[][] shortSegments = getShortSegmentsFromBoundingBox(bb);
        Vector3d vector = new Vector3d();
        Vector3d[] deltaVectors = {new Vector3d(),new Vector3d()};
        Point[] returnBB = {new Point(), new Point(), new Point(), new Point()};
        for (int i=0; i<shortSegments.length; i++)
        {
            // vector is rebuilt at the top of each pass because the 'a' and 'l' cases overwrite
            // it.
            vector.sub(shortSegments[i][1], shortSegments[i][0]);
            vector.normalize();
            vector.scale(distance);
            // extend to the start
            switch (eCase)
            {
            case 'a': // all
                // tilted vector                
                vector.set(vector.x+vector.y, vector.y-vector.x, 0.0);
                // Let v be the short-side direction scaled to distance and p=(v.y,-v.x). The start
                // moves by p-v and the end by p+v. For example, v=(1,0) turns the segment
                // (0,0)-(2,0) into (-1,-1)-(3,-1), so each corner moves distance along both box
                // axes.
                deltaVectors[0].set(vector.y, -vector.x, 0);
                deltaVectors[1].set(vector);
                break;
            case 's': // short sides 
                // Pushes the short side's two ends apart by distance along the short side.
                deltaVectors[0].negate(vector);
                deltaVectors[1].set(vector);
                break;
            case 'l': // long sides
                // Moves both ends by distance perpendicular to the short side. Since the two short
                // sides run in opposite directions, they move opposite ways.
                vector.set(vector.y, -vector.x, 0.0);
                deltaVectors[0].set(vector);
                deltaVectors[1].set(vector);
                break;
            // Any other case code is rejected on the first pass, before any point is set.
            default: throw new IllegalArgumentException("Wrong argument " + eCase + " as case");            
            }
            if (i==0)
            {
                returnBB[0].add(shortSegments[i][0], deltaVectors[0]);
                returnBB[1].add(shortSegments[i][1], deltaVectors[1]);
            }
            if (i==1)
            {
                returnBB[2].add(shortSegments[i][0], deltaVectors[0]);
                returnBB[3].add(shortSegments[i][1], deltaVectors[1]);                
            }
        }
        return returnBB;
    }

    public static Point[] dropBoundingBoxOnSegment(Point[] bb, Point p1, Point p2, double tolerance)
    {
        // A zero-length segment has no line to project onto, so it yields null.
        if (p1.epsilonEquals(p2, GeomUtils.epsilon)) return null;
        Point[] closedBB = new Point[bb.length+1];
        System.arraycopy(bb, 0, closedBB, 0, bb.length);
        // closedBB repeats bb[0] so the inside test sees a closed polygon; bb itself is not
        // modified.
        closedBB[closedBB.length-1] = bb[0];
        // When both segment ends lie inside the box, the whole segment counts as covered.
        if (GeomUtils.pointIsInsidePolygon2d(p1, closedBB) && GeomUtils.pointIsInsidePolygon2d(p2, closedBB))
        {
            return new Point[]{p1, p2};
        }
        // move the corner points of the box to the guiding line 
        Point[] droppedPoints;
        droppedPoints = new Point[bb.length];
        for (int i = 0; i < closedBB.length-1; i++)
        {
            droppedPoints[i] = new Point();
            // droppedPoints[i] stays aligned with bb[i], which the tolerance test below relies on.
            GeomUtils.projectPointOnLine(closedBB[i], p1, p2, droppedPoints[i], true);
        }
        // find the pair of dropped points furthest apart
        double maxDistance = 0;
        double toleranceSquared = tolerance*tolerance; // square it for the distanceSquared...
        Point dp1 = null;
        Point dp2 = null;
        for (int i = 0; i < droppedPoints.length; i++)
        {
            for (int j = 0; j < i; j++)
            {
                // A pair counts only if both corners lie within tolerance of the line, so the box
                // must rest against the segment. j < i visits each pair once, and all comparisons
                // use squared values.
                double distance = droppedPoints[i].distanceSquared(droppedPoints[j]);
                // check that the distance is larger than to max points, and that both points are close enough to their bb points
                if (distance > maxDistance && droppedPoints[i].distanceSquared(bb[i]) < toleranceSquared && droppedPoints[j].distanceSquared(bb[j]) < toleranceSquared)
                {
                    dp1 = droppedPoints[i];
                    dp2 = droppedPoints[j];
                    maxDistance = distance;
                }
            }
        }
        // Null unless some pair qualified and its extent is at least tolerance long.
        if (dp1 == null || dp2 == null || maxDistance < toleranceSquared)
        {
            return null;
        }
        boolean segmentWithinBB = GeomUtils.isPointBetweenPoints(dp1, dp2, p1) && GeomUtils.isPointBetweenPoints(dp1, dp2, p2);
        boolean bbWithinSegment = GeomUtils.isPointBetweenPoints(p1, p2, dp1) || GeomUtils.isPointBetweenPoints(p1, p2, dp2);
        // The segment and the dropped extent must contain one another at least partly.
        if (!segmentWithinBB && !bbWithinSegment) 
        {
            return null;
        }
        // accept only if a box edge lies along the segment or crosses it
        for (int i=0; i<closedBB.length-1; i++)
        {
            // Once any box edge lies within tolerance of the line or crosses the segment, the
            // overlap of the segment with the dropped extent is returned.
            if ( (GeomUtils.linePointDistance(p1, p2, closedBB[i]) < tolerance && GeomUtils.linePointDistance(p1, p2, closedBB[i+1]) < tolerance)
                 || segmentSegmentIntersection(p1, p2, closedBB[i], closedBB[i+1]) != null) 
            {
                Point[][] intersection = GeomUtils.boolean1d(p1,p2,dp1, dp2, 'i');
                if (intersection!=null && intersection.length>0)
                {
                    return intersection[0];
                }
            }
        }
        return null;
    }
    
    // Reused work vectors for segmentSegmentIntersection
    private static final Vector3d startPoint = new Vector3d();
    /**
     * Shared static work vectors: concurrent calls to segmentSegmentIntersection overwrite each
     * other's values, so it must run on one thread at a time.
     */
    private static final Vector3d dirVector  = new Vector3d();
    private static Point segmentSegmentIntersection(Point a1, Point a2, Point b1, Point b2)
    {
        startPoint.set(a1);
        dirVector.set(a2);
        dirVector.sub(a1); // Set line direction
        dirVector.normalize();

        // a1-a2 is treated as an infinite line here; the two between-tests below confine the hit
        // to both segments.
        Vector3d interSectionVector = GeomUtils.intersect2d(startPoint,dirVector,b1,b2);
        if (interSectionVector != null)
        {
            Point intersection = new Point(interSectionVector);
            if (GeomUtils.isPointBetweenPoints(a1, a2, intersection) && GeomUtils.isPointBetweenPoints(b1, b2, intersection))
            {
                return intersection;
            }
        }
        return null;
    }
}
