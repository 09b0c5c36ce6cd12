package com.renlerex.saf.plugins.java3dplugin;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * A geometry iterator for triangles.
 */
public abstract class TriangleIterator
{

    /**
     * A triangle iterator that has no triangles.
     */
    public static final TriangleIterator EMPTY_ITERATOR = new TriangleIterator() {

        // There are no triangles, so a loop guarded by hasNext never calls next.
        @Override
        public boolean hasNext()
        {
            return false;
        }


        // The next methods leave their arguments untouched, and the normal variant returns 0.
        @Override
        public void next(Point3d p1, Point3d p2, Point3d p3)
        {
        }


        @Override
        public void next(Point3f p1, Point3f p2, Point3f p3)
        {
        }


        @Override
        public double next(Vector3d n)
        {
            return 0;
        }


        @Override
        public void reset()
        {
        }


        @Override
        public int size()
        {
            return 0;
        }
    };

    /**
     * Transform to be used on the vertices returned by the iterator.
     */
    protected Transform3D transform;


    /**
     * Set transform that is used on the vertices returned by the iterator.
     * 
     * @param transform transform to be applied on each vertex.
     */
    public final void setTransform(Transform3D transform)
    {
        // The reference is stored without copying, so later changes to the Transform3D are seen by
        // this iterator. A null transform is accepted as given.
        this.transform = transform;
    }


    /**
     * Tells whether there is a next triangle.
     * 
     * @return true if the next triangle exists
     */
    public abstract boolean hasNext();


    /**
     * Gets the next triangle vertices in double precision.
     * 
     * @param p1 set to the first vertex of the triangle
     * @param p2 set to the second vertex of the triangle
     * @param p3 set to the third vertex of the triangle
     */
    public abstract void next(Point3d p1, Point3d p2, Point3d p3);


    /**
     * Gets the next triangle vertices in single precision.
     * 
     * @param p1 set to the first vertex of the triangle
     * @param p2 set to the second vertex of the triangle
     * @param p3 set to the third vertex of the triangle
     */
    public abstract void next(Point3f p1, Point3f p2, Point3f p3);


    /**
     * Gets the next triangle normal.
     * 
     * @param n set to the normal of the next triangle
     */
    public abstract double next(Vector3d n);


    /**
     * Resets the iterator.
     */
    public abstract void reset();


    /**
     * Gets the amount of triangles for this iterator.
     * 
     * @return number of triangles
     */
    public abstract int size();
}
