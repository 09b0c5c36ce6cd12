/*
 * Abstract cursor over a sequence of points that writes each point into a Point3f or Point3d
 * supplied by the caller instead of returning a new object; getClosestPoint reuses one Point3d
 * this way. Subclasses read the protected transform set through setTransform.
 */
package com.renlerex.saf.plugins.java3dplugin;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public abstract class PointIterator
{
    protected Transform3D transform;

    public final void setTransform(Transform3D transform)
    {
        this.transform = transform;
    }

    public abstract boolean hasNext();

    public abstract void next(Point3f point);

    public abstract void next(Point3d point);

    public abstract int size();

    public abstract void reset();

    /**
     * Shared instance with no points: hasNext is false, size is zero, and next leaves the given
     * point untouched.
     */
    public static final PointIterator EMPTY_ITERATOR = new PointIterator()
    {               
        @Override
        public boolean hasNext()
        {
            return false;
        }
        
        @Override
        public void next(Point3f point)
        {
            // Do nothing.
        }
        
        @Override
        public void next(Point3d point)
        {
            // Do nothing.
        }
        
        @Override
        public void reset()
        {
            // Do nothing.
        }
        
        @Override
        public int size()
        {
            return 0;
        }
    };
        
}
