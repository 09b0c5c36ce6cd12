/*
 * Builds point arrays for markup outlines in the 3D view: resize handles around a visualization
 * entity's bounding rectangle, arrows, ellipses, clouds, straight lines and freehand strokes. It
 * also builds the transform applied while dragging a markup. The handle, arrow, ellipse and cloud
 * builders return points in consecutive pairs, each pair one line segment, which suits a
 * line-array entity like the one createResizeVisualization creates. getSelectionRectanglePoints
 * can first pass the rectangle through createDragTransform to preview a drag, and the hide and
 * transparency actions use getParentIfDecomposed to lift a picked entity to its decomposition
 * root.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.util.ArrayList;
import java.util.SortedSet;

import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

final class MarkupUtils
{
    /**
     * Returns null when the entity or its bounding rectangle is missing, or when either of the
     * first two edges has zero length. The rectangle needs four corners in order. When both drag
     * points are given, the corners are first moved by the drag transform so the handles follow a
     * drag in progress.
     */
    static Point3d[] getSelectionRectanglePoints(VisualizationEntity ve, Point3d eventStart, Point3d eventEnd, double snapsize)
    {
        if (ve == null)
        {
            return null;
        }
        Point3d[] rect = ve.getBoundingRectangle();
        if (rect == null)
        {
            return null;
        }

        if (eventStart != null && eventEnd != null)
        {
            // visualization entity coordinates transformed ...
            final Transform3D trm = createDragTransform(ve, eventStart, eventEnd);
            // transformed graphical entity coordinates
            for (Point3d p : rect)
            {
                // Each corner is transformed in place, so the loops below work on the dragged
                // positions.
                trm.transform(p);
            }
        }

        final ArrayList<Point3d> segmentPoints = new ArrayList<Point3d>();

        // Half the snap size is the handle half-width: with snapsize 50, each handle is a square
        // 50 units across, centered on its point.
        snapsize *= 0.5;

        final Vector3d dir1 = new Vector3d();
        final Vector3d dir2 = new Vector3d();
        dir1.sub(rect[1], rect[0]);
        dir2.sub(rect[2], rect[1]);
        final double length1 = dir1.length();
        final double length2 = dir2.length();

        if (length1 > 0 && length2 > 0)
        {
            // normalize vector and decide line length
            dir1.scale(snapsize / length1);
            // dir1 and dir2 now have length snapsize/2 along the first and second rectangle edges,
            // which aligns the handle squares with the rectangle.
            dir2.scale(snapsize / length2);

            final Point3d edgeCenter = new Point3d();
            // Each of the four edges adds a corner handle, a midpoint handle and a split edge: 8 +
            // 8 + 4 = 20 points, so 80 points or 40 segments in all.
            for (int i = 0; i < 4; ++i)
            {
                int j = (i + 1) % 4;
                edgeCenter.interpolate(rect[i], rect[j], 0.5);

                // move lines to the corners and the center of the edge
                addRectangleLines(segmentPoints, rect[i], dir1, dir2);
                addRectangleLines(segmentPoints, edgeCenter, dir1, dir2);
                // and split also edge itself
                addTwoLinesWithCenterSplit(segmentPoints, rect[i], rect[j], snapsize);
            }

            return segmentPoints.toArray(new Point3d[segmentPoints.size()]);
        }
        return null;
    }

    /**
     * Returns six points forming three segments: the shaft from corner1 to corner2 and two head
     * strokes ending at corner2. Each stroke tip lies back toward corner1 by a tenth of the shaft
     * and sideways by a tenth of axis2 (the shaft crossed with normal), so the head grows with the
     * arrow's length.
     */
    static Point3d[] getArrowPoints(Vector3d normal, Point3d corner1, Point3d corner2)
    {
        final Vector3d axis1 = new Vector3d();
        axis1.sub(corner1, corner2);
        final Vector3d axis2 = new Vector3d();
        axis2.cross(axis1, normal);
        
        final Point3d[] result = new Point3d[6];
        result[0] = corner1;
        result[1] = corner2;
        
        result[2] = corner2;
        result[3] = new Point3d(corner2);
        result[3].scaleAdd(0.1, axis1, result[3]);
        result[3].scaleAdd(-0.1, axis2, result[3]);

        result[4] = corner2;
        result[5] = new Point3d(corner2);
        result[5].scaleAdd(0.1, axis1, result[5]);
        result[5].scaleAdd(0.1, axis2, result[5]);
        
        return result;
    }
    
    static Point3d[] getEllipsePoints(Vector3d normal, Vector3d upVector, Point3d corner1, Point3d corner2)
    {
        final Point3d center = new Point3d();
        center.interpolate(corner1, corner2, 0.5);
        final Vector3d diagonal = new Vector3d();
        diagonal.sub(corner1, center);
 
        final Vector3d axis1 = new Vector3d(upVector);
        // axis1 is upVector scaled by its dot product with the half-diagonal; for a unit upVector
        // this is the half-height of the box spanned by the corners.
        axis1.scale(diagonal.dot(axis1));
 
        final Vector3d axis2 = new Vector3d();
        // axis2 lies along upVector crossed with normal and is scaled the same way, which gives
        // the half-width.
        axis2.cross(upVector, normal);
        axis2.scale(diagonal.dot(axis2));
 
        final int n = 32;
        final Point3d[] result = new Point3d[2 * n];
        int j = 0;
        // The angle reaches 2π at i = 31. Each point after the first is stored twice so it ends
        // one segment and starts the next, and the last slot pairs the final sample with
        // result[0], filling all 64 slots.
        for (int i = 0; i < n; ++i) 
        {
            double a = i * 0.2026833970057931; // 2pi/31 = 0.2026833970057931 
            Point3d p = new Point3d(center);
            p.scaleAdd(Math.cos(a), axis1, p);
            p.scaleAdd(Math.sin(a), axis2, p);
            result[j++] = p;
            if (i > 0)
            {
                result[j++] = p;
            }
            if (i == n - 1)  // close circle
            {
                result[j] = result[0];
            }
        }
        return result;
    }
   
    static Point3d[] getCloudPoints(Vector3d normal, Vector3d upVector, Point3d corner1, Point3d corner2)
    {
        final Point3d center = new Point3d();
        center.interpolate(corner1, corner2, 0.5);
        final Vector3d diagonal = new Vector3d();
        diagonal.sub(corner1, center);
 
        final Vector3d axis1 = new Vector3d(upVector);
        axis1.scale(diagonal.dot(axis1));
 
        final Vector3d axis2 = new Vector3d();
        axis2.cross(upVector, normal);
        axis2.scale(diagonal.dot(axis2));
 
        final int n = 128;
        final Point3d[] result = new Point3d[2 * n];
        int j = 0;
        // Uses the same pairing as the ellipse: 128 samples, reaching 2π at i = 127, fill 256
        // slots.
        for (int i = 0; i < n; ++i) 
        {
            double a = i * 0.049473900056532176d; // 2pi/127 = 0.049473900056532176
            // The radius factor stays between 0.85 and 1: it is 0.85 at a = 0 and 1 at a = π/10.
            // Because |sin 5a| repeats every π/5, the outline gets ten bulges.
            double cloudines = 1 - 0.15 * (1 - Math.abs(Math.sin(a * 5)));
            Point3d p = new Point3d(center);
            p.scaleAdd(cloudines * Math.cos(a), axis1, p);
            p.scaleAdd(cloudines * Math.sin(a), axis2, p);
            result[j++] = p;
            if (i > 0)
            {
                result[j++] = p;
            }
            if (i == n - 1) //close circle
            {
                result[j] = result[0];
            }
        }
        return result;
    }
    
    /**
     * Adds the parallelogram centered on center with half-extents dir1 and dir2 as four segments
     * (eight points), in corner order −1−2, +1−2, +1+2, −1+2. Each segment's end point is a fresh
     * copy.
     */
    static void addRectangleLines(ArrayList<Point3d> lines, Point3d center, Vector3d dir1, Vector3d dir2)
    {
        // construct four corner points according to vectors and center
        Point3d[] points = {new Point3d(center), new Point3d(center), new Point3d(center), new Point3d(center)};
        points[0].sub(dir1);
        points[1].add(dir1);
        points[2].add(dir1);
        points[3].sub(dir1);            
        points[0].sub(dir2);
        points[1].sub(dir2);
        points[2].add(dir2);
        points[3].add(dir2);            

        for (int i = 0; i < 4; ++i)
        {
            int j = (i + 1) % 4;
            lines.add(points[i]);
            lines.add(new Point3d(points[j]));
        }
    }
    
    /**
     * Adds two segments on edge a–b, leaving gaps of slitSize at both ends and on each side of the
     * midpoint. Example: length 200 and slitSize 25 give points at 25, 75, 125 and 175, so the
     * segments stay clear of the corner and midpoint handles, which reach 25 units from those
     * points.
     */
    private static void addTwoLinesWithCenterSplit(ArrayList<Point3d> lines, Point3d a, Point3d b, double slitSize)
    {
        final double length = a.distance(b);

        final Point3d p1 = new Point3d();
        final Point3d p2 = new Point3d();
        final Point3d p3 = new Point3d();
        final Point3d p4 = new Point3d();
        p1.interpolate(a, b, slitSize / length);
        p2.interpolate(a, b, (0.5 * length - slitSize) / length);
        p3.interpolate(a, b, (0.5 * length + slitSize) / length);
        p4.interpolate(a, b, (length - slitSize) / length);
        lines.add(p1);
        lines.add(p2);
        lines.add(p3);
        lines.add(p4);
    }
    
    static Point3d[] getLinePoints(Point3d first, Point3d last)
    {
        // The returned array holds the given point objects themselves.
        return new Point3d[] {first, last};
    }

    static Point3d[] getFreeHandPoints(ArrayList<Point3d> points)
    {
        // The array is a snapshot of the list, but it shares the same Point3d objects.
        return points.toArray(new Point3d[points.size()]);
    }

    /**
     * Create resize visualization for the given visualization entity.
     *
     * @param ve entity for resize visualization
     * @param key identifier for the resize
     * @return new entity
     */
    static VisualizationEntity createResizeVisualization(VisualizationEntity ve, String key)
    {
        LineArrayEntity le = null;
        // Uses handle size 50 and no drag points, so the rectangle is taken as is; if no points
        // come back, null is returned.
        Point3d[] points =  MarkupUtils.getSelectionRectanglePoints(ve, null, null, 50);
        if (points != null)
        {
            le = new LineArrayEntity(points, new Color3f(0, 1, 0), 0, 2);
            le.setUserData(key);
        }
        return le;
    }

    /**
     * Create transformation matrix for dragging markup command.
     *
     * @param ve Visualization entity to drag.
     * @param first Point where the drag happened.
     * @param last Last point of the drag.
     * @return new transformation matrix.
     */
    static Transform3D createDragTransform(VisualizationEntity ve, Point3d first, Point3d last)
    {
        Point3d scalePoint = null;
        Point3d[] rect = ve.getBoundingRectangle();
        Point3d edgeCenter = new Point3d();
        // Searches the handle points for one within 100 units of the drag start. The first hit
        // wins, and each corner is checked before the midpoint of the edge that starts at it.
        for (int i = 0; i < rect.length && scalePoint == null; ++i)
        {
            int j = (i + 1) % rect.length;
            edgeCenter.interpolate(rect[i], rect[j], 0.5);
            final double limit = 100;
            if (first.distance(rect[i]) < limit)
            {
                scalePoint = rect[i];
            }
            else if (first.distance(edgeCenter) < limit)
            {
                scalePoint = edgeCenter;
            }
        }

        // A start that is neither near a handle nor inside the rectangle leaves the entity
        // unchanged.
        if (scalePoint == null && !GeomUtils.pointInsidePolygon3d(first, rect))
        {
            // nothing to do, identity matrix
            return new Transform3D();
        }
        else
        {
            Transform3D result = new Transform3D();
            if (scalePoint != null)
            {
                // drag corner
                final Vector3d xAxis = new Vector3d();
                final Vector3d yAxis = new Vector3d();
                final Vector3d zAxis = new Vector3d();
                // Without valid local axes, the identity is returned and nothing is scaled.
                if (!ve.getAxes(xAxis, yAxis, zAxis))
                {
                    return result;
                }

                final Point3d rectCenter = new Point3d();
                GeomUtils.mean(rect, rectCenter);

                // vector from center to first drag position
                final Vector3d centerToCorner = new Vector3d();
                centerToCorner.sub(scalePoint, rectCenter);
                final double centerToCornerLength = centerToCorner.length();

                // unit vector in same direction
                final Vector3d centerToCornerUnit = new Vector3d(centerToCorner);
                centerToCornerUnit.normalize();

                // vector projected according to corner
                final Vector3d centerToDrag = new Vector3d();
                centerToDrag.sub(last, rectCenter);

                // This is the drag end's projection onto the center-to-handle direction, relative
                // to the handle distance: with the handle 100 units from the center and the drag
                // projected to 140, the value is 1.4.
                double scale = centerToCornerUnit.dot(centerToDrag) / centerToCornerLength; // requested relative size
                // Scaling happens about the opposite point, so the span is twice the
                // center-to-handle distance. Halving the change makes the handle follow the drag:
                // 1.4 becomes 1.2, a span of 200 becomes 240, and the handle moves the projected
                // 40.
                scale = 1.0 + (scale - 1.0) / 2;    // just 50% of drag movement to scale

                // An axis is scaled only if the handle direction has a component above 0.1 along
                // it. A corner therefore scales both x and y, while an edge midpoint usually
                // scales one axis; z is never scaled.
                final double scaleX = Math.abs(xAxis.dot(centerToCornerUnit)) > 0.1 ? scale : 1.0;
                final double scaleY = Math.abs(yAxis.dot(centerToCornerUnit)) > 0.1 ? scale : 1.0;
                final Vector3d scaleVector = new Vector3d(scaleX, scaleY, 1.0);
                final TransformationMatrix scaleTrm = new TransformationMatrix();
                scaleTrm.setScale(scaleVector);

                // go to same coordinates as scaleTrm transformation
                final Vector3d origin = new Vector3d();
                // origin is the handle mirrored through the center, which is the opposite corner
                // or edge midpoint, and it stays fixed.
                origin.sub(rectCenter, centerToCorner);
                final TransformationMatrix rectTrm = new TransformationMatrix();
                rectTrm.setRotation(xAxis, yAxis, zAxis);
                rectTrm.setTranslation(origin);

                // transform graphical object to origin coordinates of rectangle
                final TransformationMatrix rectInvert = new TransformationMatrix();
                rectInvert.invert(rectTrm);
                // mul(a, result) premultiplies, so the final matrix is rectTrm × scale ×
                // rectInvert: points move to the local frame, are scaled there, and move back.
                result.mul(rectInvert, result);
                // scale graphical object according to given original coordinates
                result.mul(scaleTrm, result);
                // transformed object to final location
                result.mul(rectTrm, result);
            }
            else
            {
                // simple translation
                final Vector3d move = new Vector3d();
                // Inside the rectangle but away from the handles, the drag moves the entity by
                // last − first.
                move.sub(last, first);
                result.setTranslation(move);
            }
            return result;
        }
    }

    /**
     * Returns base entity if given entity is decomposed, otherwise returns the given entity.
     *
     * @param entity input
     * @return base entity from input
     */
    static SEntity getParentIfDecomposed(SEntity entity)
    {
        // parent is same if not decomposed
        final SortedSet<SEntity> related = entity.getRelated(SDecomposes.class, false, SEntity.class);
        // Follows SDecomposes relations recursively. With no related entity the input is returned;
        // if several are related, the result reached through the last one in sorted order wins.
        for (SEntity sEntity : related)
        {
            entity = getParentIfDecomposed(sEntity);
        }
        return entity;
    }
}
