package com.renlerex.saf.plugins.java3dplugin;

import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane.Side;

import java.nio.FloatBuffer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/**
 * Utility class for aiding calculation of component
 * clipping in 3D scene. This class should only be used
 * by the Java3dPlugin.  This class is not thread safe,
 * do not make changes to the ComponentClip objects given
 * to parameters while this class is performing components.
 */
public final class ClipUtils
{
    /**
     * Get the inside state of component against given clip planes
     * 
     * @param component Component to calculate the clipping status
     * @param planes The array of clip planes where the component is tested against
     * @return <code>true</code> if component is not clipped 
     * or <code>false</code> if component is partially or 
     * completely outside or clipped.
     */
    public static boolean isInside(IComponent component, ClipPlane[] planes)
    {
        // With no enabled plane the component is treated as fully inside, and the bounds and point
        // tests are skipped.
        boolean clipEnabled = false;
        for (int i = 0; i < planes.length && !clipEnabled; i++)
        {
            if (planes[i].isEnabled())
            {
                clipEnabled = true;
            }
        }
            
        Side clippedState = Side.Inside;
        if (clipEnabled)
        {
            Point3d lowerCorner = new Point3d();
            Point3d upperCorner = new Point3d();
            // If the scene model reports no bounds, the component stays Inside.
            if (Java3dPlugin.getInstance().getSceneModel().getBounds(component, lowerCorner, upperCorner))
            {
                // The eight-corner box test is cheap, so the per-point pass runs only when the box
                // straddles a plane.
                clippedState = getBoundingBoxClippedState(lowerCorner, upperCorner, planes);
                if (clippedState == Side.PartiallyInside)
                {
                    clippedState = getPointClippedState(component, planes);
                }
            }
        }  
            
        // Both PartiallyInside and Outside give false.
        return clippedState == Side.Inside;
    }
    
    /**
     * Shared scratch buffer of 3072 floats, room for 512 lines of six floats each. It is
     * reassigned after each use because calculateClipLines may hand back a larger buffer.
     */
    private static FloatBuffer clipLineBuffer = FloatBuffer.allocate(1024 * 3);
    
    /**
     * Get the inside state of component against given clip planes
     * 
     * @param component Component to calculate the clipping status
     * @param planes The array of clip planes where the component is tested against
     * @return {@link Side#Inside} if the component completely inside the clip planes {@link Side#Outside} 
     * if all polygons of the component are outside of the clip planes, and {@link Side#PartiallyInside} 
     * otherwise.
     */
    public static Side getClipState(IComponent component, ClipPlane[] planes)
    {
        boolean clipEnabled = false;
        for (int i = 0; i < planes.length && !clipEnabled; i++)
        {
            if (planes[i].isEnabled())
            {
                clipEnabled = true;
            }
        }
        
        Side clippedState = Side.Inside;
        if (clipEnabled)
        {
            Point3d lowerCorner = new Point3d();
            Point3d upperCorner = new Point3d();
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            if (sm.getBounds(component, lowerCorner, upperCorner))
            {
                clippedState = getBoundingBoxClippedState(lowerCorner, upperCorner, planes);
                if (clippedState == Side.PartiallyInside)
                {
                    clippedState = getPointClippedState(component, planes);
                    if (clippedState == Side.PartiallyInside)
                    {
                        // Points on both sides do not prove any surface remains. If no cut segment
                        // survives all planes, the component counts as Outside.
                        clipLineBuffer = calculateClipLines(component, planes, clipLineBuffer);
                        if (clipLineBuffer.limit() > 0)
                        {
                            clippedState = Side.PartiallyInside;
                        }
                        else
                        {
                            clippedState = Side.Outside;
                        }
                    }
                }
            }
        }
        
        return clippedState;
    }
    
    /**
     * Get the clipped state of form the component's bounding box
     * against the given clip planes.
     *
     * @param lowerCorner Lower corner of the axis aligned bounding box for the component
     * @param upperCorner Upper corner of the axis aligned bounding box for the component
     * @param planes The array of the enabled clip planes to be tested against
     * @return 
     * {@link Side#Inside} if the bounding box is inside clip area of {@link ClipPlane}s;
     * {@link Side#Outside} if the bounding box is outside clip area; or
     * {@link Side#PartiallyInside} if the bounding box is partially inside.
     */
    public static Side getBoundingBoxClippedState(Point3d lowerCorner,
                                                  Point3d upperCorner,
                                                  ClipPlane[] planes)
    {
        // With no enabled plane this returns Inside.
        boolean insides = true;
        for (int i = 0; i < planes.length; i++)
        {
            if (planes[i].isEnabled())
            {
                int clippedCount = 0;
                Vector4d vc = planes[i].getPlane();
                // The eight corners are visited by changing one coordinate at a time, so each step
                // recomputes a single product. A positive plane value counts as clipped.
                double x = upperCorner.x * vc.x;
                double y = upperCorner.y * vc.y;
                double z = upperCorner.z * vc.z;
                if (x + y + z + vc.w > 0) clippedCount++;
                y = lowerCorner.y * vc.y;
                if (x + y + z + vc.w > 0) clippedCount++;
                z = lowerCorner.z * vc.z;
                if (x + y + z + vc.w > 0) clippedCount++;
                y = upperCorner.y * vc.y;
                if (x + y + z + vc.w > 0) clippedCount++;
                x = lowerCorner.x * vc.x;
                if (x + y + z + vc.w > 0) clippedCount++;
                y = lowerCorner.y * vc.y;
                if (x + y + z + vc.w > 0) clippedCount++;
                z = upperCorner.z * vc.z;
                if (x + y + z + vc.w > 0) clippedCount++;
                y = upperCorner.y * vc.y;
                if (x + y + z + vc.w > 0) clippedCount++;
    
                // All eight corners beyond one plane means the whole box is outside. A box that is
                // outside only through a combination of planes is reported PartiallyInside.
                if (clippedCount == 8) return Side.Outside;
                else if (clippedCount > 0) insides = false;
            }
        }
        return (insides) ? Side.Inside : Side.PartiallyInside;
    }
    
    /**
     * Get the clipped state of component's points
     * against given clip planes.
     *
     * @param component Component to calculate the clipping status
     * @param planes The array of clip planes where the component is tested against
     * @return 
     * {@link Side#Inside} if the component is inside clip area of clip planes;
     * {@link Side#Outside} if all points of the component are clipped; or
     * {@link Side#PartiallyInside} if some points of the component are clipped.
     */
    public static Side getPointClippedState(IComponent component, ClipPlane[] planes)
    {
        boolean insides = true;
        // One point object is refilled by the iterator for every vertex.
        Point3d point = new Point3d();
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        for (int i = 0; i < planes.length; i++)
        {
            if (planes[i].isEnabled())
            {
                // A fresh iterator is taken for each enabled plane, so the points are walked once
                // per plane.
                PointIterator points = sm.getPointIterator(component);
                int nClippedPoints = 0;
                while (points.hasNext())
                {
                    points.next(point);
                    if (planes[i].isClipped(point)) nClippedPoints++;
                }
                
                // A component with no points gives 0 == 0 here and is reported Outside.
                if (nClippedPoints == points.size())
                {
                    return Side.Outside;
                }
                else if (nClippedPoints > 0)
                {
                    insides = false;
                }
            }
        }
        
        return (insides) ? Side.Inside : Side.PartiallyInside;
    }

    /**
     * Fetches the lines where component's triangles are clipped against enabled clip
     * planes. The clip planes are transformed into the component's local coordinates.
     * 
     * @param component Component to calculate the cutlines for
     * @param planes The array of clip planes where the component is tested against
     * @return 
     *   Buffer size is limited to the line count: <br><br>
     *   <pre>
     *   xstart1, ystart1, zstart1, xend1, yend1, zend1, xstart2, ystart2, zstart2, xend2, yend2, zend2, ...
     *   </pre>
     */
    public static FloatBuffer calculateClipLines(IComponent component, ClipPlane[] planes, FloatBuffer clipLineBuffer)
    {
        // clear() sets position to 0 and limit to capacity, so earlier lines are overwritten.
        clipLineBuffer.clear();
        // The lock guards the static scratch points, transform and plane copies used below.
        synchronized (tmpPlanes)
        {
            clipLineBuffer = getComponentClipLines(component, planes, clipLineBuffer);
        }
        // Limit becomes the number of floats written; limit() / 6 is the line count. Callers must
        // use the returned buffer, which may be a new, larger one.
        clipLineBuffer.limit(clipLineBuffer.position());
        clipLineBuffer.rewind();
        return clipLineBuffer;
    }
    
    /**
     * Static scratch objects, touched only while holding the tmpPlanes lock.
     */
    private static final Point3d vertex0 = new Point3d();
    private static final Point3d vertex1 = new Point3d();
    private static final Point3d vertex2 = new Point3d();
    private static final Point3d clipStart = new Point3d();
    private static final Point3d clipEnd = new Point3d();
    private static final Point3d point = new Point3d();
    private static final Vector3d normal = new Vector3d();
    private static final Transform3D invert = new Transform3D();
    private static int nTmpPlanes = 0;
    /**
     * Holds the enabled planes in local coordinates. More than ten enabled planes overrun this
     * array.
     */
    private static final ClipPlane[] tmpPlanes = new ClipPlane[10];
    static
    {
        for (int i = 0; i < tmpPlanes.length; i++)
        {
            tmpPlanes[i] = new ClipPlane("Plane " + i, new Point());
        }
    }

    private static FloatBuffer getComponentClipLines(IComponent component, ClipPlane[] planes, FloatBuffer clipLineBuffer)
    {
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        // Planes are moved into the component's local space by the inverse global transform
        // instead of transforming every vertex.
        invert.invert(((SEntity) component).getGlobalTransformation());
        nTmpPlanes = 0;
        for (int i = 0; i < planes.length; i++)
        {
            if (planes[i].isEnabled())
            {
                tmpPlanes[nTmpPlanes].set(planes[i]);
                tmpPlanes[nTmpPlanes].get(point, normal);
                invert.transform(point);
                // Transform3D.transform on a Vector3d applies no translation, so only the
                // direction is changed.
                invert.transform(normal);
                tmpPlanes[nTmpPlanes].set(point, normal);
                nTmpPlanes++;
            }
        }
        
        TriangleIterator tris = sm.getTriangleIterator(component);
        // Triangles are read in local coordinates to match the transformed planes.
        tris.setTransform(null);
        while (tris.hasNext())
        {
            tris.next(vertex0, vertex1, vertex2);
            for (int i = 0; i < nTmpPlanes; i++)
            {
                ClipPlane plane = tmpPlanes[i];
                double d0 = plane.getSignedDistance(vertex0);
                double d1 = plane.getSignedDistance(vertex1);
                double d2 = plane.getSignedDistance(vertex2);
                boolean e0Set = false;
                boolean e1Set = false;
                
                // The edge crosses the plane only when the signed distances differ in sign. A
                // vertex lying exactly on the plane gives a zero product and is not counted.
                // Interpolation weight d0 / (d0 - d1): d0 = 2, d1 = -1 gives 2/3 of the way toward
                // vertex1.
                if (d0 * d1 < 0)
                {
                    clipStart.interpolate(vertex0, vertex1, d0 / (d0 - d1));
                    e0Set = true;
                }
                
                if (d1 * d2 < 0)
                {
                    clipEnd.interpolate(vertex1, vertex2, d1 / (d1 - d2));
                    e1Set = true;
                }
                
                if (d2 * d0 < 0)
                {
                    // A plane crosses at most two edges. If edge 1-2 already filled clipEnd, this
                    // crossing becomes clipStart, otherwise clipEnd.
                    if (e1Set)
                    {
                        clipStart.interpolate(vertex2, vertex0, d2 / (d2 - d0));
                        e0Set = true;
                    }
                    else
                    {
                        clipEnd.interpolate(vertex2, vertex0, d2 / (d2 - d0));
                        e1Set = true;
                    }
                }
                
                // A segment exists only when exactly two crossing points were found.
                if (e0Set && e1Set)
                {
                    clipLineBuffer = addClippedLine(i, clipLineBuffer);
                }
            }
        }
        
        return clipLineBuffer;
    }

    /**
     * Trims the segment in clipStart/clipEnd against every other plane, changing both points in
     * place. The source plane is skipped because the segment lies on it.
     */
    private static FloatBuffer addClippedLine(int skipPlane, FloatBuffer clipLineBuffer)
    {
        for (int i = 0; i < nTmpPlanes; i++)
        {
            ClipPlane plane = tmpPlanes[i];
            if (i != skipPlane)
            {
                double d0 = plane.getSignedDistance(clipStart);
                double d1 = plane.getSignedDistance(clipEnd);
                // Both ends beyond a plane means nothing survives, so no line is added.
                if (d0 > 0 && d1 > 0)
                {
                    return clipLineBuffer;
                }
                else if (d0 > 0)
                {
                    // Moves the clipped end to where the segment meets the plane, with weight d0 /
                    // (d0 - d1).
                    clipStart.interpolate(clipStart, clipEnd, d0 / (d0 - d1));
                }
                else if (d1 > 0)
                {
                    clipEnd.interpolate(clipEnd, clipStart, d1 / (d1 - d0));
                }
            }
        }
        
        // Degenerate zero-length segments are not stored.
        if (!clipStart.equals(clipEnd))
        {
            // Each line needs six floats. createVector3Buffer takes a vertex count, so capacity *
            // 2 vertices gives six times the float capacity, e.g. 3072 to 18432.
            if (clipLineBuffer.remaining() < 3 * 2)
            {
                FloatBuffer tmp = clipLineBuffer;
                tmp.rewind();
                clipLineBuffer = BufferUtils.createVector3Buffer(clipLineBuffer.capacity() * 2);
                clipLineBuffer.put(tmp);
            }
            clipLineBuffer.put((float) clipStart.x);
            clipLineBuffer.put((float) clipStart.y);
            clipLineBuffer.put((float) clipStart.z);
            clipLineBuffer.put((float) clipEnd.x);
            clipLineBuffer.put((float) clipEnd.y);
            clipLineBuffer.put((float) clipEnd.z);
        }    
        return clipLineBuffer;
    }
}
