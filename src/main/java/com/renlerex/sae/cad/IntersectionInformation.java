package com.renlerex.sae.cad;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.SortedSet;

import javax.vecmath.Tuple3d;

/**
 * Holds the measurements and the GEntity pairs of one intersection. Each measurement starts at -1,
 * meaning not yet known.
 */
public abstract class IntersectionInformation
{
    /**
     * Volume method identifier for the convex hull tube volume, passed to {@link #getVolume(int)}.
     */
    public static final int VOLUME_CONVEX_HULL_TUBE = 1;
    /**
     * Volume method identifier for the polyhedron volume, passed to {@link #getVolume(int)}.
     */
    public static final int VOLUME_POLYHEDRON = 2;

    /**
     * Each element is a two-element array with the intersecting entity at index 0 and the
     * intersected one at index 1. getIntersecting, getIntersected and setConvexHullPoints read
     * element 0, so a pair must be added before they are called.
     */
    private ArrayList<GEntity[]> intersectionPairs = new ArrayList<GEntity[]>(2);
    protected double volume = -1;
    protected double depth = -1;
    protected double height = -1;
    protected double width = -1;
    /**
     * Null when no geometry was set or it was cleared. The referent may also be collected at any
     * time.
     */
    private Reference<PolygonBrep> geometry;
    private double concaveVolume = -1;
    private boolean isDuplicate = false;
    /**
     * Set by calculateOriginOffsetFromLower and stays 0 until then.
     */
    private double originDistanceFromLower;
    /**
     * Stored in the local frame of the first intersecting GEntity. Null means not computed yet.
     */
    private Point[] hullPts;

    /**
     * A flag to indicate whether the intersection information is an instance of a duplicated
     * intersection or not. A duplicate intersection consists of data that is collected only from
     * some part of the whole intersection. The information is marked duplicate to allow
     * distinguishing from the original intersection information that covers the whole
     * intersection.
     *
     * @return Returns true if the intersection information is an instance of a duplicated intersection.
     *         False otherwise.
     */
    public boolean isDuplicate()
    {
        return isDuplicate;
    }

    /**
     * Sets the flag that tells whether the intersection information is an instance of a duplicated
     * intersection or not.
     *
     * @param isDuplicate
     */
    public void setIsDuplicate(boolean isDuplicate)
    {
        this.isDuplicate = isDuplicate;
    }

    protected void setIntersectionGeometry(PolygonBrep brep)
    {
        /**
         * The geometry is only weakly referenced so that it can be garbage collected.
         */
        if (brep != null)
        {
            geometry = new WeakReference<PolygonBrep>(brep);
        }
        else
        {
            geometry = null;
        }
    }

    /**
     * Stores the measurements. If the concave volume is already known, the geometry is released.
     */
    protected void set(double convexVolume, double height, double width, double depth)
    {
        this.volume = convexVolume;
        this.height = height;
        this.width = width;
        this.depth = depth;
        removeUnnecessaryGeometry();
    }

    private void removeUnnecessaryGeometry()
    {
        // The geometry is released only once every checked value is non-negative, so the -1
        // defaults keep it alive.
        if (volume >= 0 && height >= 0 && width >= 0 && volume >= 0 && concaveVolume >= 0)
        {
            // All the values are known, so the geometry is no longer needed.
            clear();
        }
    }

    /**
     * Sets the concave volume of the intersection.
     * @param concaveVolume
     */
    public void set(double concaveVolume)
    {
        this.concaveVolume = concaveVolume;
        removeUnnecessaryGeometry();
    }

    /**
     * This method is used to access volume information of an intersection.
     *
     * @param VOLUME_METHOD
     *            The volume method identifier.
     */
    public double getVolume(int VOLUME_METHOD)
    {
        // Returns the stored volume for any identifier passed, or -1 until it is set.
        return volume;
    }

    public double getWidth()
    {
        return width;
    }

    public double getHeight()
    {
        return height;
    }

    public double getDepth()
    {
        return depth;
    }

    protected PolygonBrep getIntersectionGeometry()
    {
        // Null both when nothing is held and when the weak referent has been collected, so callers
        // must handle a missing geometry.
        return geometry != null ? geometry.get() : null;
    }

    public void addIntersectionPair(GEntity intersecting, GEntity intersected)
    {
        intersectionPairs.add(new GEntity[] { intersecting, intersected });
    }

    /**
     * This method can be used to find the GEntities intersected by the given SEntity.
     * @param entity
     * @return
     */
    public GEntity[] getIntersected(SEntity entity)
    {
        // The entity's own geometry takes precedence. Decomposed children are searched only when
        // it has none.
        GEntity geometry = entity.getGeometry();
        if (geometry != null)
        {
            return getIntersected(geometry);
        }

        // If geometry of the SEntity could not be found, find the decomposing geometries
        // And then search intersections pairs for those geometries.
        SortedSet<SEntity> decomposed = entity.getRelated(SDecomposes.class, true,
            SEntity.class, 1);
        // Null when there are no children. The loop then does not run and an empty array is
        // returned.
        ArrayList<GEntity> interSectedList = decomposed.isEmpty() ? null : new ArrayList<GEntity>();
        for (SEntity element : decomposed)
        {
            // Recursive, so a child without geometry is searched through its own decomposition.
            GEntity[] intersected = getIntersected(element);
            for (int i = 0; i < intersected.length; i++)
            {
                interSectedList.add(intersected[i]);
            }
        }
        return interSectedList != null ? interSectedList.toArray(new GEntity[interSectedList.size()])
            : new GEntity[0];
    }

    public GEntity[] getIntersected(GEntity intersecting)
    {
        // Matching is by identity. An entity in several pairs yields one result per pair, and a
        // pair of an entity with itself adds it twice.
        ArrayList<GEntity> intersected = new ArrayList<GEntity>(intersectionPairs.size());
        for (GEntity[] pair : intersectionPairs)
        {
            if (pair[0] == intersecting)
            {
                intersected.add(pair[1]);
            }
            if (pair[1] == intersecting)
            {
                intersected.add(pair[0]);
            }
        }
        return intersected.toArray(new GEntity[intersected.size()]);
    }

    /**
     * This method can be used to find the GEntities that intersect the given SEntity.
     * @param entity
     * @return The intersecting pair containing one of the GEntities of the given SEntity.
     */
    public GEntity[] getIntersectingPair(SEntity entity)
    {
        GEntity geometry = entity.getGeometry();
        if (geometry != null)
        {
            return getIntersectingPair(geometry);
        }

        // If geometry of the SEntity could not be found, find the decomposing geometries
        // And then search intersections pairs for those geometries.
        SortedSet<SEntity> decomposed = entity.getRelated(SDecomposes.class, true,
            SEntity.class);
        // Returns the first child's match. Null when neither the entity's geometry nor any
        // decomposed child appears in a pair.
        for (SEntity element : decomposed)
        {
            GEntity[] intersected = getIntersectingPair(element);
            if (intersected != null)
            {
                return intersected;
            }
        }
        return null;
    }

    private GEntity[] getIntersectingPair(GEntity gEntity)
    {
        for (GEntity[] pair : intersectionPairs)
        {
            // Identity match on either side. The first such pair wins.
            if (pair[0] == gEntity || pair[1] == gEntity)
            {
                return pair;
            }
        }
        return null;
    }

    public GEntity getIntersecting()
    {
        // Throws IndexOutOfBoundsException when no pair has been added.
        return intersectionPairs.get(0)[0];
    }

    public GEntity getIntersected()
    {
        return intersectionPairs.get(0)[1];
    }

    public void clear()
    {
        // Drops only the geometry reference. Pairs and measurements are kept.
        setIntersectionGeometry(null);
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder("Intersection of ");
        // Pairs are comma separated. With no pairs only the prefix remains.
        for (Iterator<GEntity[]> iterator = intersectionPairs.iterator(); iterator.hasNext();)
        {
            GEntity[] pair = iterator.next();
            buffer.append(Arrays.toString(pair));
            if (iterator.hasNext())
            {
                buffer.append(", ");
            }
        }
        return buffer.toString();
    }

    protected double getConcaveVolume()
    {
        return concaveVolume;
    }

    protected void setConcaveVolume(double concaveVolume)
    {
        this.concaveVolume = concaveVolume;
    }

    protected void calculateOriginOffsetFromLower(double intersectionBottomLevel)
    {
        Point origin = new Point(0,0,0);
        Java3dPlugin.getInstance().getSceneModel().
                getTransform((IComponent)getIntersecting().getParent()).transform(origin);
        // This is the distance in world z from the bottom of the intersection up to the
        // intersecting component's local origin. Example: an origin at 3.0 and a bottom at 2.5
        // give 0.5.
        originDistanceFromLower = origin.z - intersectionBottomLevel;
    }

    /**
     * This method can be used to get the bottom elevation of a component in an intersection.
     * @param component An SEntity that is part of the intersection this instance is about.
     * @return The bottom elevation of the given component.
     */
    public double getBottomElevation(SEntity component)
    {
        // The component must belong to a stored pair, otherwise pair is null.
        GEntity[] pair = getIntersectingPair(component);
        Point origin = new Point(0,0,0);
        Java3dPlugin.getInstance().getSceneModel().
                getTransform((IComponent)pair[0].getParent()).transform(origin);
        // The stored offset is applied below this component's origin. Example: an origin at 10.0
        // with an offset of 0.5 gives a bottom at 9.5.
        return origin.z - originDistanceFromLower;
    }

    public double getOriginOffsetFromLower()
    {
        return originDistanceFromLower;
    }

    protected void setConvexHullPoints(Tuple3d[] hullPts)
    {
        if(hullPts != null)
        {
            //The hullPts points are relative to the world Origin
            TransformationMatrix inv = intersectionPairs.get(0)[0].getGlobalTransformation();
            // The inverse maps world points into the frame of the first intersecting GEntity,
            // which is the frame getConvexHullPoints(SEntity) maps back from.
            inv.invert();
            this.hullPts = new Point[hullPts.length];
            for(int i=0; i<hullPts.length; i++)
            {
                // Each point is a new Point, so transforming it leaves the caller's array as it
                // was.
                this.hullPts[i]=new Point(hullPts[i]);
                inv.transform(this.hullPts[i]);
            }
        }
        else
        {
            this.hullPts = null;
        }
    }

    /**
     * Computed lazily and cached in hullPts. A duplicate uses only the intersecting component's
     * footprint. Otherwise the hull of the overlap of both components' plan areas is used.
     */
    private Point[] getConvexHullPoints()
    {
        if (hullPts == null)
        {
            Point[] pts;
            if (isDuplicate())
            {
                pts = LayoutPlugin.getFootprint((IComponent)getIntersecting().getParent());
            }
            else
            {
                Area area1 = LayoutPlugin.getAreaCopy((IComponent)getIntersecting().getParent());
                Area area2 = LayoutPlugin.getAreaCopy((IComponent)getIntersected().getParent());
                // Area.intersect modifies area1 in place.
                area1.intersect(area2);
                pts = LayoutPlugin.areaToConvexHull(area1);
            }
            // The hull comes in world coordinates and is stored in local form.
            setConvexHullPoints(pts);
        }
        return hullPts;

    }

    /**
     * Gets the convex hull points of the given component, that is, the 2D projection
     * of the intersection with the footprint of the component.
     * @param component An SEntity that is part of the intersection this instance is about.
     * @return Points describing the convex hull in the coordinate system of the given component.
     */
    public Point[] getConvexHullPoints(SEntity component)
    {
        GEntity[] pair = getIntersectingPair(component);
        // Uses the transformation of this component's pair, so the shared local hull is placed by
        // the component's own transform.
        TransformationMatrix tm = pair[0].getGlobalTransformation();
        //Hull points are stored relative to the intersecting component
        Point[] pts = getConvexHullPoints();
        //Hull points are transformed with the global transformation of the component
        Point[] result = GeomUtils.deepCopy(pts);
        for (int i=0; i < pts.length; i++)
        {
            tm.transform(result[i]);
        }
        return result;
    }

    /**
     * Gives the bounding box of the intersection using that component's
     * coordinates and bottom elevation.
     *
     * @param component
     *            Component situated in the coordinates and bottom elevation of.
     * @param lower
     *            Lower corner of the bounding box.
     * @param upper
     *            Upper corner of the bounding box.
     */
    public void getBoundingBox(SEntity component, Point lower, Point upper)
    {
        Point[] pts = getConvexHullPoints(component);
        GeomUtils.getBoundingBox(pts, lower, upper);
        // The plan extent comes from the hull. z is replaced by the bottom elevation and the
        // stored height.
        lower.z = getBottomElevation(component);
        upper.z = lower.z + getHeight();
    }

    /**
     * This method is used to verify whether a pair of GEntities is intersecting or not.
     * @param ge1
     * @param ge2
     * @return
     */
    public boolean isInterSectingPair(GEntity ge1, GEntity ge2)
    {
        for (GEntity[] pair : intersectionPairs)
        {
            // The order of the two entities does not matter, and they are compared by identity.
            if ((pair[0] == ge1 && pair[1] == ge2) ||
                 (pair[1] == ge1 && pair[0] == ge2))
            {
                return true;
            }
        }
        return false;
    }
}
