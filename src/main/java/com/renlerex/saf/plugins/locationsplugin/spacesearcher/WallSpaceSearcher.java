package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A helper class used to find spaces close to/behind a wall.
 */
public class WallSpaceSearcher
    extends SpaceSearcher
{
    /**
     * Tolerance value used to define if a space is at the beginning or end of the wall.
     */
    private static final double WALL_END_TOLERANCE = 30.0;

    protected WallSpaceSearcher(SProduct wall)
    {
        super(wall, SearchDirection.SearchBeside);
    }

    /**
     * The distance in Z-axis to the spaces is limited to the smaller of 500 or one third of the wall's height.
     * This limitation makes sure that the user will not get spaces as false associations, if the ceiling is very high.
     */
    @Override
    protected double getVerticalTolerance(Point3d minBound, Point3d maxBound)
    {
        double bbHeight = maxBound.z - minBound.z;
        // With a wall 3000 high this gives min(500, 1000) = 500; with a wall 900 high it gives
        // 300. A zero-height bounding box gives zero tolerance.
        double verticalTolerance = Math.min(500.0, bbHeight / 3.0);
        return verticalTolerance;
    }

    /**
     * Spaces that intersect the wall are always accepted. Other spaces must be within the
     * horizontal tolerance and must not lie past either end of the wall.
     */
    @Override
    protected boolean acceptSpaceHorizontally(SSpace space, double horizontalTolerance, Point[] fp2D)
    {
        if (isIntersectedSpace(space)) {
            return true;
        }
        if (getHorizontalDistance(space, fp2D) <= horizontalTolerance) {
            // If the wall is very short and non-rectangular, we accept this space. Otherwise segment based approaches
            // will most probably fail, because the segment of the wall becomes too short.
            if (isShortNonRectangularWall()) {
                return true;
            }
            // A space within the tolerance is still rejected when it sits past the wall's start or
            // end.
            return !isSpaceAtWallBeginningOrEnd(space);
        }
        return false;
    }

    /**
     * Checks that wall is very short (longer bounding box side below 300) and has non-rectangular shape.
     */
    private boolean isShortNonRectangularWall()
    {
        Point[] footPrint = LayoutPlugin.getFootprint(getProduct());
        // Chamfer leniency is off here, so the footprint must fill at least 99 % of its bounding
        // box to count as rectangular.
        if (isRectangular(footPrint, false)) {
            return false;
        }
        Point[] bbox = RotatingCalipers.minimumAreaBoundingBox2D(footPrint);
        double longerDimension = RotatingCalipers.getLongerBoundingBoxSegmentLength(bbox);
        return longerDimension < 300.0;
    }

    /**
     * Checks whether the given space is beyond beginning or end points of this wall (note that wall has direction).
     * Some tolerance is allowed so we won't associate all too close spaces. If the value is zero, it means that
     * spaces that are perpendicular to wall baseline are associated.
     */
    private boolean isSpaceAtWallBeginningOrEnd(SSpace space)
    {
        // The baseline test runs first. The footprint-based end segments are needed only when it
        // fails.
        if (isSpaceBeyondBaseline(space)) {
            return true;
        }
        // Find the end segments of the wall.
        Point[][] wallEndSegments = getWallEndSegments((SWall) getProduct());
        // Without end segments, only the baseline test above applies.
        if (wallEndSegments != null) {
            // Move end segments inwards.
            wallEndSegments = moveInward(WALL_END_TOLERANCE, wallEndSegments);
            // Check whether the footprint is completely on right side of any of the segments.
            Point[] fp = LayoutPlugin.getFootprint(space);
            for (Point[] endSegment : wallEndSegments) {
                // Null entries are skipped here and in the later checks.
                if (endSegment == null) {
                    continue;
                }
                // The whole space footprint must lie to the right of a shifted segment to count as
                // beyond that end.
                if (GeomUtils2D.isRightSide(endSegment[0], endSegment[1], fp)) {
                    return true;
                }
            }
            // If segments from extended inward traversed far end intersects the polygon in two points,
            // then we are at the edge of wall, and we need to disregard the part of the polygon between extended inward
            // segment, wall end segment and beyond.
            Point[] wallFp = LayoutPlugin.getFootprint(getProduct());
            if (isSpaceCloseToWallOnlyAtEndSegments(fp, wallFp, wallEndSegments, getHorizontalTolerance())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the given footprint comes close to wall only in the input end segments of the wall.
     * @param spaceFP Footprint of space
     * @param wallFP  Footprint of wall
     * @param wallEndSegments  Segments at the end of the wall
     * @param horizontalTolerance Horizontal tolerance for line-like objects.
     * @return true, if input polygon is close only to input segments of input wall
     */
    static boolean isSpaceCloseToWallOnlyAtEndSegments(Point[] spaceFP, Point[] wallFP, Point[][] wallEndSegments,
                                                       double horizontalTolerance)
    {
        // Only rectangular walls, with chamfered ends allowed, are checked this way. Others give
        // false.
        if (!isRectangular(wallFP)) {
            return false;
        }
        Area polygonArea = LayoutPlugin.polygonToArea(spaceFP);

        boolean closeToWall = false;
        for (Point[] endSegment : wallEndSegments) {
            if (endSegment == null) {
                continue;
            }
            Point[] beginningBox = createSegmentBox(endSegment, horizontalTolerance);
            double distBoxWall = GeomUtils2D.polygonPolygonDistance(spaceFP, beginningBox);
            // A box closer than the tolerance minus 30 counts as touching. With tolerance 200,
            // that means closer than 170.
            if (distBoxWall < horizontalTolerance - 30) {
                // Box goes up to wall. Remove it from the polygon.
                closeToWall = true;
                Area beginningBoxArea = LayoutPlugin.polygonToArea(beginningBox);
                // The box around the end is cut out of the space, so only the rest is tested
                // against the wall below.
                polygonArea.subtract(beginningBoxArea);
            }
        }
        if (closeToWall) {
            // Let's check, how much polygon space is left.
            Collection<Point[]> foots = new ArrayList<>();
            LayoutPlugin.areaToPolygons(polygonArea, foots, null);
            // Check that no remaining polygon is close to the wall.
            for (Point[] area : foots) {
                double d = GeomUtils2D.polygonPolygonDistance(area, wallFP);
                // This equals d < tolerance - 30.5. With tolerance 200, a remaining piece closer
                // than 169.5 means the space also faces the wall's side.
                if (d - horizontalTolerance + 30 < -0.5) {
                    return false;
                }
            }
            // This is also true when nothing of the space remains after the cuts.
            return true;
        }
        return false;
    }

    /**
     * Extends the given segment towards both of its ends, offsets it against its normal and returns the corners of
     * the resulting rectangle.
     */
    static Point[] createSegmentBox(Point[] segment, double horizontalTolerance)
    {
        // Example: segment (0,0)-(100,0) with tolerance 10 gives corners (-10,0), (110,0),
        // (110,-10), (-10,-10), so the box lies opposite the normal. A zero-length segment makes
        // the direction NaN.
        Vector3d dirVec = new Vector3d();
        dirVec.sub(segment[1], segment[0]);
        dirVec.normalize();
        dirVec.scale(horizontalTolerance);
        Vector3d normal = getNormal(segment);
        normal.scale(horizontalTolerance);
        Point p0 = new Point(segment[0]);
        p0.sub(dirVec);
        Point p1 = new Point(segment[1]);
        p1.add(dirVec);
        Point p2 = new Point(p1);
        p2.sub(normal);
        Point p3 = new Point(p0);
        p3.sub(normal);
        return new Point[] { p0, p1, p2, p3 };
    }

    /**
     * Checks whether the space is "behind" or at the beginning of the baseline (note that baseline has direction).
     * Some tolerance is allowed so we won't associate all too close spaces. If the value is zero, it means that
     * spaces that are perpendicular to wall baseline are associated.
     */
    private boolean isSpaceBeyondBaseline(SSpace ss)
    {
        SWall wall = (SWall) getProduct();
        // The baseline is in global coordinates, so it matches the global footprints.
        Point[] baseline = wall.baseline.getPointListValue(wall.getGlobalTransformation());
        // If there is no baseline, false is returned.
        if (baseline == null || baseline.length <= 1) {
            return false;
        }
        Point[] spaceFP = LayoutPlugin.getFootprint(ss);
        return isFootprintAfterBaseline(spaceFP, baseline);
    }

    /**
     * Returns true, if given footprint seems to overlap behind the wall.
     */
    static boolean isFootprintAfterBaseline(Point[] fp, Point[] baseline)
    {
        // The first segment is reversed so that it points out of the wall start. Shifting it by
        // -30 pulls it 30 back inside. Example: baseline (0,0)-(1000,0) gives (1030,0)-(30,0), so
        // a footprint wholly at x < 30 counts as beyond the start.
        Point[] beginningSegment = { new Point(baseline[1]), new Point(baseline[0]) };
        moveTangentially(beginningSegment[0], beginningSegment[1], -WALL_END_TOLERANCE);
        if (isFootprintAfterEndOfSegment(beginningSegment, fp)) {
            return true;
        }
        // This segment already points out of the wall end, from the second-to-last point to the
        // last.
        Point[] endSegment = { baseline[baseline.length - 2], baseline[baseline.length - 1] };
        moveTangentially(endSegment[0], endSegment[1], -WALL_END_TOLERANCE);
        if (isFootprintAfterEndOfSegment(endSegment, fp)) {
            return true;
        }
        return false;
    }

    /**
     * Given a segment defined by points start and end, change both points tangentially by a distance "distance".
     * "Distance" can be negative or positive, which translates to opposite directions.
     */
    static void moveTangentially(Point start, Point end, double distance)
    {
        Vector3d dirVec = new Vector3d();
        // Both points shift by the same vector, so the segment keeps its length and direction. A
        // zero-length segment yields NaN coordinates.
        dirVec.sub(end, start);
        dirVec.normalize();
        dirVec.scale(distance);
        start.add(dirVec);
        end.add(dirVec);
     }

    /**
     * Checks whether the geometry (footprint) is completely behind the given segment.
     */
    static boolean isFootprintAfterEndOfSegment(Point[] segment, Point[] footPrint)
    {
        // The test line runs along the normal through segment[1]. Its right side is therefore the
        // side the segment points to, past its end.
        Vector3d normal = getNormal(segment);
        Point p0 = new Point(segment[1]);
        p0.sub(normal);
        Point p1 = new Point(segment[1]);
        p1.add(normal);
        return GeomUtils2D.isRightSide(p0, p1, footPrint);
    }

    /**
     * Returns a normal to the segment defined by the given points. The returned normal is in 2D so its Z is zero.
     */
    private static Vector3d getNormal(Point[] segment)
    {
        // This is the unit normal to the left of segment[0]→segment[1]. Zero length gives NaN.
        double dx = segment[1].x - segment[0].x;
        double dy = segment[1].y - segment[0].y;
        Vector3d normal = new Vector3d(-dy, dx, 0.0);
        normal.normalize();
        return normal;
    }

    /**
     * Moves inputted segment beginning inwards by "distance". Copy is returned to avoid accidentally changing the input.
     */
    static Point[][] moveInward(double distance, Point[][] segments)
    {
        Vector3d normal = new Vector3d();
        // Create copy in order not to change wall's baseline.
        Point[][] segmentsCopy = GeomUtils.deepCopy(segments);
        for (Point[] segment : segmentsCopy) {
            if (segment == null) {
                continue;
            }
            double dx = segment[1].x - segment[0].x;
            double dy = segment[1].y - segment[0].y;
            normal.set(-dy, dx, 0);
            normal.normalize();
            // Negating and then subtracting moves each point by +distance along (-dy, dx).
            // Example: segment (0,0)-(0,100) with distance 30 moves both points to x = -30.
            normal.scale(-distance);
            for (Point point : segment) {
                point.sub(normal);
            }
        }
        return segmentsCopy;
    }

    /**
     * Returns segments that represent the beginning and end of the wall.
     * Note that sometimes user can give unexpected baseline, e.g. a wall that goes back and forth; this code does
     * not care about that - it just takes the first two points and the last two points of the given baseline.
     *
     * This method supports rectangular walls by analyzing the bounding box. For non-rectangular walls, baseline is
     * used, and if it does not exist, the end segments are searched from the footprint geometry.
     */
    private Point[][] getWallEndSegments(SWall wall)
    {
        Point[] fp = LayoutPlugin.getFootprint(wall);
        Point[] baseline = wall.baseline.getPointListValue(wall.getGlobalTransformation());
        // Rectangular walls use the two short sides of the bounding box, so the baseline is
        // ignored.
        if (isRectangular(fp)) {
            Point[] bbox = RotatingCalipers.minimumAreaBoundingBox2D(fp);
            return RotatingCalipers.getShortSegmentsFromBoundingBox(bbox);
        }
        // With no usable baseline, the end segments come from the footprint alone.
        if (baseline == null || baseline.length <= 1) {
            PolygonEndSegmentSearcher pess = new PolygonEndSegmentSearcher(fp);
            return pess.getEndSegments();
        }
        // Each segment is built across the first or last baseline vertex and then matched to the
        // footprint edge it crosses.
        Point[] beginningSegment = getEndSegment(baseline[0], baseline[1]);
        Point[] endSegment = getEndSegment(baseline[baseline.length - 1], baseline[baseline.length - 2]);
        Point[] beginning = findCrossingSegment(fp, beginningSegment[0], beginningSegment[1]);
        Point[] end = findCrossingSegment(fp, endSegment[0], endSegment[1]);
        // A null result makes the caller skip the end-segment checks.
        if (beginning == null || end == null) {
            return null;
        }
        return new Point[][] { beginning, end };
    }

    /**
     * Returns a segment along the line p0-p1 that is centered at p0 and half as long as p0-p1 on each side.
     */
    static Point[] getEndSegment(Point p0, Point p1)
    {
        Vector3d vec = new Vector3d();
        // Example: p0 (0,0) and p1 (100,0) give vec (-50,0) after scaling, so the result runs from
        // (-50,0) to (50,0). Coincident points give NaN.
        vec.sub(p0, p1);
        double length = vec.length();
        vec.normalize();
        vec.scale(length / 2.0);
        Point start = new Point(p0);
        start.add(vec);
        Point end = new Point(p0);
        end.sub(vec);
        return new Point[] { start, end };
    }

    /**
     * Returns true, if given footprint is rectangular.
     */
    static boolean isRectangular(Point[] fp)
    {
        return isRectangular(fp, true);
    }

    /**
     * Returns true, if given footprint is rectangular.
     */
    static public boolean isRectangular(Point[] fp, boolean acceptEndChamfers)
    {
        Point[] bbox = RotatingCalipers.minimumAreaBoundingBox2D(fp);
        double shorterDim = RotatingCalipers.getShorterBoundingBoxSegmentLength(bbox);
        double longerDim = RotatingCalipers.getLongerBoundingBoxSegmentLength(bbox);
        double aFootPrint = GeomUtils2D.polygonArea(fp);
        double aBBox = GeomUtils2D.polygonArea(bbox);
        // Zero areas cannot be tolerated in the code below, so let's check it here.
        if (aFootPrint == 0.0 || aBBox == 0.0) {
            return false;
        }
        double orthogonalTolerance = 0.99;
        if (acceptEndChamfers && isHavingEndChamfers(fp, bbox)) {
            // Make this tolerance smaller, if the wall is thick relative to its length.
            return aFootPrint / aBBox >= orthogonalTolerance - shorterDim / longerDim;
        }
        return aFootPrint / aBBox >= orthogonalTolerance;
    }

    /**
     * Returns true, if given polygon looks like rectangular polygon with end segments connected by chamfers.
     */
    static boolean isHavingEndChamfers(Point[] fp, Point[] bbox)
    {
        int angleCount = getAngleCount(fp);
        // Only shapes with 3 or 4 different edge angles are considered.
        if (angleCount <= 2 || angleCount >= 5) {
            return false;
        }

        // First, subtract the footprint from the bounding box.
        Area smallerArea = LayoutPlugin.polygonToArea(bbox);
        Area biggerArea = LayoutPlugin.polygonToArea(fp);
        // What remains are the corner pieces that the chamfers cut off.
        smallerArea.subtract(biggerArea);
        // Compute polygons from the remaining area.
        Collection<Point[]> foots = new ArrayList<>(2);
        LayoutPlugin.areaToPolygons(smallerArea, foots, null);
        // Count bounding box segments that are almost fully covered exactly once by the removed area.
        int singleBBoxSegmentNear = 0;
        for (int i = 0; i < bbox.length; i++) {
            Point p0 = bbox[i];
            Point p1 = bbox[(i + 1) % bbox.length];
            double segmentLength = p0.distance(p1);
            double tolerance = 0.001;
            double maxParallelDist = 1.0;
            int segmentsFound = 0;
            for (Point[] foot : foots) {
                Point[][] overlaps = GeomUtils.dropPolylineOnSegment(foot, p0, p1, tolerance, maxParallelDist);
                if (overlaps != null) {
                    for (Point[] overlap : overlaps) {
                        double overlapLength = overlap[0].distance(overlap[1]);
                        // A bounding box side counts when one leftover piece runs along at least
                        // 99 % of it, within 1.0.
                        if (overlapLength > segmentLength * 0.99) {
                            segmentsFound++;
                        }
                    }
                }
            }
            if (segmentsFound == 1) {
                singleBBoxSegmentNear++;
            }
        }
        // One or two such sides mean chamfers. None, or three or more, do not.
        return singleBBoxSegmentNear > 0 && singleBBoxSegmentNear < 3;
    }

    /**
     * Returns the number of different edge angles of the shape, measured against the X-axis.
     * Counted with floating points
     */
    private static int getAngleCount(Point[] fp)
    {
        Vector3d x = new Vector3d(1, 0, 0);
        Vector3d aVector = new Vector3d();
        HashSet<Double> angles = new HashSet<>();
        for (int i = 0; i < fp.length; i++) {
            Point p0 = fp[i];
            Point p1 = fp[(i + 1) % fp.length];
            aVector.sub(p1, p0);
            // Vector3d.angle lies in 0..π, so opposite edges differ but edges mirrored about the
            // X-axis share an angle. Angles are compared exactly, so rounding differences add
            // extra angles.
            double angle = x.angle(aVector);
            if (angle < 0.0) {
                angle += Math.PI * 2;
            }
            angles.add(angle);
        }
        return angles.size();
    }

    /**
     * Returns the segment of given polygon that the given segment crosses nearly perpendicularly. Returns null, if
     * no such segment is found.
     */
    static Point[] findCrossingSegment(Point[] largestPolygon, Point p0, Point p1)
    {
        Vector3d v1 = new Vector3d();
        Vector3d v2 = new Vector3d();
        for (int i = 0; i < largestPolygon.length; i++) {
            Point pi = largestPolygon[i];
            Point pj = largestPolygon[(i + 1) % largestPolygon.length];
            v1.sub(pi, pj);
            v1.normalize();
            v2.sub(p0, p1);
            v2.normalize();
            // |dot| < 0.1 accepts edges within about 5.7 degrees of perpendicular. The first
            // matching edge in polygon order is returned.
            double dotProduct = Math.abs(v1.dot(v2));
            // The segments must be nearly perpendicular and intersect.
            if (dotProduct < 0.1 && GeomUtils2D.segmentSegmentIntersection(pi, pj, p0, p1, null)) {
                return new Point[] { pi, pj };
            }
        }
        return null;
    }
}
