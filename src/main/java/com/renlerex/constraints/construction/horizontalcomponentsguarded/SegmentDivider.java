/*
 * Splits one segment into pieces where the geometry of target entities comes near it. The
 * constructor fixes a line frame, with the origin at the first endpoint and a unit direction
 * toward the second, and builds an axis-aligned box around the segment, widened by the tolerance
 * and spanning the given levels. Each divideSegment call checks a target against that box,
 * projects the nearby triangle vertices onto the line, and cuts the current pieces at the smallest
 * and largest projected positions when these fall strictly inside the segment. Repeated calls keep
 * refining the same segments list.
 */
package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A class that divides segments into smaller pieces where searched components intersect with segments.
 */
class SegmentDivider
{
    static final double MIN_SEGMENT_SIZE = 0.0;
    final Point origin;
    final Vector3d dir;
    final double spanRight;
    final double spanLeft;
    final ArrayList<Point[]> segments;
    final Point aabbMin;
    final Point aabbMax;

    /**
     * The two endpoints must differ, because a zero-length direction cannot be normalized and
     * every position on the line would then be NaN.
     */
    SegmentDivider(Point[] segment, double tolerance, double lowerLevel, double upperLevel)
    {
        segments = new ArrayList<Point[]>();
        segments.add(segment);

        // Origin as first point of one line
        origin = segment[0];

        // Dir as unit vector from the first point to the second point
        dir = new Vector3d(segment[1]);
        dir.sub(origin);
        dir.normalize();

        // In x and y the box covers the segment extents plus tolerance on each side; in z it runs
        // from lowerLevel - tolerance to upperLevel + tolerance, whatever the segment's own z
        // values are.
        aabbMin = new Point(Math.min(segment[0].x, segment[1].x) - tolerance, Math.min(
            segment[0].y, segment[1].y)
            - tolerance, lowerLevel - tolerance);
        aabbMax = new Point(Math.max(segment[0].x, segment[1].x) + tolerance, Math.max(
            segment[0].y, segment[1].y)
            + tolerance, upperLevel + tolerance);

        double sr = 0.0;
        double sl = 0.0;

        // Because the origin is segment[0], the span always runs from 0 to the segment length: for
        // (0,0)-(5,0), spanLeft is 0 and spanRight is 5.
        for (Point point : segment) {
            double positionOnLine = getPositionOnLine(origin, dir, point);
            if (positionOnLine > sr) {
                sr = positionOnLine;
            }

            if (positionOnLine < sl) {
                sl = positionOnLine;
            }
        }

        spanLeft = sl;
        spanRight = sr;
    }

    /**
     * Divides segment to smaller pieces where target intersects.
     */
    void divideSegment(SEntity target)
    {
        // The entity's bounds are tested first, so triangles are read only for targets whose
        // bounds touch the segment box.
        if (aabbIntersecting(target)) {
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            Double targetSpanRight = null;
            Point targetSpanRightPoint = null;
            Double targetSpanLeft = null;
            Point targetSpanLeftPoint = null;
            Point3d triP1 = new Point3d();
            Point3d triP2 = new Point3d();
            Point3d triP3 = new Point3d();
            Point triLower = new Point();
            Point triUpper = new Point();
            TriangleIterator triangles = sm.getTriangleIterator(target);

            while (triangles.hasNext()) {
                triangles.next(triP1, triP2, triP3);
                Point3d[] triangle = { triP1, triP2, triP3 };

                GeomUtils.getBoundingBox(triangle, triLower, triUpper);
                // Only triangles whose bounding box touches the segment box count, but all three
                // of their vertices are projected, so a large triangle can push the span past the
                // box.
                if (GeomUtils.boxBoxIntersection(triLower, triUpper, aabbMin, aabbMax)) {
                    for (Point3d targetPoint : triangle) {
                        double positionOnLine = getPositionOnLine(origin, dir, targetPoint);

                        if (targetSpanRight == null || targetSpanRight < positionOnLine) {
                            targetSpanRight = positionOnLine;
                            targetSpanRightPoint = getPointAtPosition(origin, dir, positionOnLine);
                        }

                        if (targetSpanLeft == null || targetSpanLeft > positionOnLine) {
                            targetSpanLeft = positionOnLine;
                            targetSpanLeftPoint = getPointAtPosition(origin, dir, positionOnLine);
                        }
                    }
                }
            }

            // The cut must lie strictly inside the segment: with a segment from 0 to 5 and target
            // positions from 2 to 7, only position 2 cuts, and a target covering the whole segment
            // causes no cut.
            if (targetSpanLeft != null
                && (targetSpanLeft > spanLeft && targetSpanLeft < spanRight)) {
                divideSegment(segments, origin, dir, targetSpanLeft, targetSpanLeftPoint);
            }

            if (targetSpanRight != null
                && (targetSpanRight > spanLeft && targetSpanRight < spanRight)) {
                divideSegment(segments, origin, dir, targetSpanRight, targetSpanRightPoint);
            }
        }
    }

    private boolean aabbIntersecting(SEntity target)
    {
        Point componentLower = new Point();
        Point componentUpper = new Point();
        ModelSearchTreePlugin.getInstance().getBounds(target, componentLower, componentUpper);
        return GeomUtils.boxBoxIntersection(componentLower, componentUpper, aabbMin, aabbMax);
    }

    /**
     * A piece is split in two at the division point when the position lies strictly between its
     * endpoints, in either order; other pieces are kept as they are. The list is rebuilt in place,
     * so the segments field sees the result.
     */
    private void divideSegment(ArrayList<Point[]> segmentDivided, Point origin, Vector3d dir,
        Double divisionPointPosition,
        Point divisionPoint)
    {
        ArrayList<Point[]> result = new ArrayList<Point[]>();

        for (Point[] subSegment : segmentDivided) {
            double pos1 = getPositionOnLine(origin, dir, subSegment[0]);
            double pos2 = getPositionOnLine(origin, dir, subSegment[1]);

            if ((divisionPointPosition > pos1 + MIN_SEGMENT_SIZE
                && divisionPointPosition < pos2 - MIN_SEGMENT_SIZE)
                || (divisionPointPosition > pos2 + MIN_SEGMENT_SIZE
                && divisionPointPosition < pos1 - MIN_SEGMENT_SIZE)) {

                result.add(new Point[] { subSegment[0], divisionPoint });
                result.add(new Point[] { divisionPoint, subSegment[1] });
            }
            else {
                result.add(subSegment);
            }
        }
        segmentDivided.clear();
        segmentDivided.addAll(result);
    }

    private Point getPointAtPosition(Point origin, Vector3d dir, double positionOnLine)
    {
        Point pointAtPosition = new Point(dir);
        pointAtPosition.scale(positionOnLine);
        pointAtPosition.add(origin);
        return pointAtPosition;
    }

    /**
     * Signed distance of the point along dir measured from origin; negative values lie behind the
     * origin.
     */
    private double getPositionOnLine(Point3d origin, Vector3d dir, Point3d point)
    {
        Vector3d pointTranslated = new Vector3d();
        pointTranslated.set(point);
        pointTranslated.sub(origin);
        double dotProduct = pointTranslated.dot(dir);
        return dotProduct;
    }
}
