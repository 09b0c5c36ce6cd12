package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.math.Vector3;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;

import java.nio.FloatBuffer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * Walks a mesh's vertices in buffer order, applying the transform when it is non-null. A null mesh
 * gives an empty iterator of size 0.
 */
final class Ardor3dPointIterator extends PointIterator
{
    private int current = 0;
    private final int max;
    private final Vector3 tmp = new Vector3();
    private FloatBuffer vertexBuffer;

    Ardor3dPointIterator(Mesh mesh, Transform3D transform)
    {
        // Inherited field. When it is null, points are returned in mesh coordinates.
        this.transform = transform;
        if (mesh != null)
        {
            vertexBuffer = mesh.getMeshData().getVertexBuffer();
            // The iteration length comes from the vertex count, not from the buffer capacity.
            max = mesh.getMeshData().getVertexCount();
        }
        else
        {
            vertexBuffer = null;
            max = 0;
        }
    }

    /**
     * Test if the iterator has more elements.
     * 
     * @return true if the iterator has more elements.
     */
    @Override
    public boolean hasNext()
    {
        return current < max;
    }

    /**
     * Copy the next point of the iterator to a Point3d.
     * 
     * @param p  the Point3d to copy the iterator's element to
     */
    @Override
    public void next(Point3d p)
    {
        // Reads vertex current, which is three floats starting at current * 3. There is no bounds
        // check, so call this only while hasNext() is true.
        BufferUtils.populateFromBuffer(tmp, vertexBuffer, current);
        p.set(tmp.getX(), tmp.getY(), tmp.getZ());
        if (transform != null)
            transform.transform(p);
        current++;
    }

    /**
     * Copy the next point of the iterator to a Point3f.
     * 
     * @param p  the Point3f to copy the iterator's element to
     */
    @Override
    public void next(Point3f p)
    {
        BufferUtils.populateFromBuffer(tmp, vertexBuffer, current);
        p.set(tmp.getXf(), tmp.getYf(), tmp.getZf());
        if (transform != null)
            transform.transform(p);
        current++;
    }

    /**
     * Reset the iterator for another iteration.
     */
    @Override
    public void reset()
    {
        current = 0;
    }

    /**
     * Get the iterator size. i.e. the number of points the iterator contains.
     * 
     * @return size of the iterator
     */
    @Override
    public int size()
    {
        return max;
    }

}
