/*
 * Static helpers that find where a mouse pick on the 3D scene should snap for dimensioning.
 * getSnappingObject drives the rest: it picks a component through COMPONENT_FILTER and asks
 * getPickedPoint for the hit point and normal. It then tests the nearest vertex from
 * getClosestPoint and the nearest outline edge from getClosestEdge against a screen-pixel
 * tolerance. getClosestEdge reads outlines through getOutlines, which keeps recently computed
 * outlines in the shared outlineMap. All scene data comes from the Java3dPlugin instance's scene
 * model and camera.
 */
package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingEdge;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingObject;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingPlane;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingPoint;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class J3DUtils
{
    /**
     * Snap tolerance in screen pixels; projected points are compared with the mouse position using
     * a strict less-than, so a point 9.9 pixels away snaps and one 10 pixels away does not.
     */
    private static final int SNAP_DIST = 10;
    
    /**
     * Returns the distance of the given point from the closest point (of type Point3d) of the SEntity. If the Entity
     * does not have any Point3ds, the method returns the square root of Double.MAX_VALUE.
     * @param sEntity
     * @param point
     * @param closestPoint
     * @return The distance of the given point from the closest point of the input SEntity.
     */
    public static double getClosestPoint(SEntity sEntity, Point3d point, Point3d closestPoint)
    {
        // Squared distances save a square root per vertex; the root is taken once on return.
        double minDistSqr = Double.MAX_VALUE;
        PointIterator iter = Java3dPlugin.getInstance().getSceneModel().getPointIterator(sEntity);
        // One point object receives each vertex in turn, so the loop allocates nothing.
        Point3d p = new Point3d();

        while (iter.hasNext())
        {
            iter.next(p);
            double distSqr = point.distanceSquared(p);
            if (distSqr < minDistSqr)
            {
                minDistSqr = distSqr;
                // closestPoint is written only on an improvement, so with no points it keeps
                // whatever the caller passed in.
                closestPoint.set(p);
            }
        }

        return Math.sqrt(minDistSqr);
    }

    /**
     * Returns the outlines of the input SEntity. If no outlines are found, the method returns an empty array.
     * @param sEntity
     * @return the outlines of the input SEntity.
     */
    public static Point3d[] getOutlines(SEntity sEntity)
    {
        // The cache key joins display name and id, so two entities with the same name but
        // different ids get separate entries.
        final String key = sEntity.getDisplayName() + "." + sEntity.getId();
        Point3d[] outlines = outlineMap.get(key);
        
        if (outlines == null)
        {
            TriangleIterator iter = Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(sEntity);
            // Outline points come in pairs, each pair one edge segment, which is how
            // getClosestEdge reads them.
            outlines = GeometryFactory.findOutlines(iter);
            if (outlines == null)
            {
                // An empty array is cached as well, so an entity without outlines is not
                // triangulated again while its entry stays in the cache.
                outlines = new Point3d[0];
            }
            outlineMap.put(key, outlines);
            // The map keeps insertion order, so removing the first key drops the oldest entry; the
            // cache holds at most ten outline arrays, and storing an eleventh evicts the first one
            // stored.
            if (outlineMap.size() > 10)
            {
                outlineMap.remove(outlineMap.keySet().iterator().next());
            }
        }
        
        return outlines;
    }
    
    /**
     * Outline arrays keyed by display name and id, bounded to ten entries by getOutlines.
     */
    public static final LinkedHashMap<String, Point3d[]> outlineMap = new LinkedHashMap<String, Point3d[]>();

    /**
     * Returns the distance of the given point from the closest edge (defined by two Point3ds) of
     * the SEntity. If the Entity does not have any edges, the method returns the square root of Double.MAX_VALUE.
     * @param sEntity
     * @param point
     * @return The distance of the given point from the closest edge of the input SEntity.
     */
    public static double getClosestEdge(SEntity sEntity, Point3d point, Point3d closestPoint, Point3d closestEdge1, Point3d closestEdge2)
    {
        Point3d[] outlines = getOutlines(sEntity);
        double minDistSqr = Double.MAX_VALUE;
        // At least one pair is needed; for an empty array the outputs stay untouched and the
        // result is the square root of Double.MAX_VALUE.
        if (outlines != null && outlines.length > 1)
        {
            Point3d tmp = new Point3d();
            for (int i = 0; i < outlines.length; i += 2)
            {
                Point3d e1 = outlines[i];
                Point3d e2 = outlines[i + 1];
                // tmp receives the nearest point on the current segment and is copied to
                // closestPoint only when this segment is closer than every one before it.
                double distSqr = GeomUtils.pointSegmentDistanceSqr(point, e1, e2, tmp);

                if (distSqr < minDistSqr)
                {
                    minDistSqr = distSqr;
                    closestEdge1.set(e1);
                    closestEdge2.set(e2);
                    closestPoint.set(tmp);
                }
            }
        }

        return Math.sqrt(minDistSqr);
    }
    
    /**
     * Picking skips anything that is not an SEntity and any entity PdfUtils marks as a PDF entity,
     * so PDF content never becomes a snap target.
     */
    private static final EntityFilterInterface COMPONENT_FILTER =
        new EntityFilterInterface()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean accept(Entity picked)
            {
                return picked instanceof SEntity && !PdfUtils.isPdfEntity(picked);
            }
        };

    public static SnappingObject getSnappingObject(MouseEvent event, ThreeDView view)
    {
        final int x = event.getX();
        final int y = event.getY();

        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        Camera camera = Java3dPlugin.getInstance().getCamera();
        SnappingObject snap = null;

        IComponent picked = sm.getPickedComponent(x, y, COMPONENT_FILTER);
        if (picked instanceof SEntity)
        {
            SEntity sEntity = (SEntity)picked;

            Point3d point = new Point3d();
            Vector3d normal = new Vector3d();
            // The 3D hit point and surface normal go into whichever snapping object is built for
            // this entity.
            getPickedPoint(view, event, point, normal);
            Point3d closest = new Point3d();
            getClosestPoint(sEntity, point, closest);
            // A vertex wins first, when its screen projection lies within SNAP_DIST pixels of the
            // mouse.
            if (camera.convertScreenCoordinates(closest).distance(x, y) < SNAP_DIST)
            {
                snap = new SnappingPoint(point, normal, sEntity, closest);
            }
            if (snap == null)
            {
                Point3d edge1 = new Point3d();
                Point3d edge2 = new Point3d();
                // Otherwise the nearest outline edge is tried; closest is reused and now holds the
                // nearest point on that edge.
                getClosestEdge(sEntity, point, closest, edge1, edge2);
                if (camera.convertScreenCoordinates(closest).distance(x, y) < SNAP_DIST)
                {
                    Point3d center = new Point3d();
                    center.interpolate(edge1, edge2, 0.5);
                    // Near an edge, its midpoint takes priority when it also projects within
                    // tolerance, giving a point snap at the centre instead of an edge snap.
                    if (camera.convertScreenCoordinates(center).distance(x, y) < SNAP_DIST)
                    {
                        snap = new SnappingPoint(point, normal, sEntity, center);
                    }
                    else
                    {
                        snap = new SnappingEdge(point, normal, sEntity, edge1, edge2);
                    }
                }
            }
            if (snap == null)
            {
                // With no vertex or edge in reach, the picked surface itself becomes the snap
                // target.
                snap = new SnappingPlane(point, normal, sEntity);
            }
        }

        SnappingObject lineSnap = null;
        // Footprint lines are considered only while the footprint node is visible.
        if (sm.getFootPrintNode().isVisible())
        {
            Point3d p1 = new Point3d();
            Point3d p2 = new Point3d();
            Point3d point = new Point3d();

            if (sm.getPickedLine(x, y, point, p1, p2))
            {
                Vector3d normal = new Vector3d();
                // A line has no surface normal, so the camera's view direction is used as the
                // normal.
                Java3dPlugin.getInstance().getCamera().getDirection(normal);
                if (camera.convertScreenCoordinates(p1).distance(x, y) < SNAP_DIST)
                {
                    // Endpoint p1 is checked before p2, so when both are within tolerance p1 wins;
                    // the entity is null because a footprint line belongs to no SEntity.
                    lineSnap = new SnappingPoint(point, normal, (SEntity)null, p1);
                }
                else if (camera.convertScreenCoordinates(p2).distance(x, y) < SNAP_DIST)
                {
                    lineSnap = new SnappingPoint(point, normal, (SEntity)null, p2);
                }
                else
                {
                    lineSnap = new SnappingEdge(point, normal, (SEntity)null, p1, p2);
                }
            }

        }

        // select nearest one
        if (lineSnap != null && lineSnap.getPoint() != null && snap != null && snap.getPoint() != null)
        {
            // When both a line snap and an entity snap exist, the one whose point is nearer the
            // camera position wins, by squared distance; a tie goes to the entity snap.
            Point3d cameraPos = new Point3d();
            camera.getPosition(cameraPos);
            double lineSnapDist = cameraPos.distanceSquared(lineSnap.getPoint());
            double snapDist = cameraPos.distanceSquared(snap.getPoint());
            if (lineSnapDist < snapDist)
            {
                return lineSnap;
            } else
            {
                return snap;
            }
        } else if (lineSnap != null)
        {
            // Otherwise whichever one exists is returned, and null means neither an entity nor a
            // footprint line was picked.
            return lineSnap;
        } else if (snap != null)
        {
            return snap;
        } else
        {
            return null;
        }
    }
    
    public static boolean getPickedPoint(ThreeDView view, MouseEvent event, Point3d point, Vector3d normal)
    {
        // Overload that takes its pixel coordinates from the mouse event.
        return getPickedPoint(view, event.getX(), event.getY(), point, normal);
    }
    
    public static boolean getPickedPoint(ThreeDView view, int x, int y, Point3d point, Vector3d normal)
    {
        // point and normal are output parameters filled by the scene model, and the boolean
        // reports whether the pick hit anything.
        boolean pickIntersection =
            Java3dPlugin.getInstance().getSceneModel().getPickIntersection(x, y, point, normal);
        // Without a normal, fall back to picking a line
        if (!pickIntersection && normal == null)
        {
            pickIntersection =
                Java3dPlugin.getInstance().getSceneModel().getPickedLine(x, y, point, null, null);
        }
        return pickIntersection;
    }
}
