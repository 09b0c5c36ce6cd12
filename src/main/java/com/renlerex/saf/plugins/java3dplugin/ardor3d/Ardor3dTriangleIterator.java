/*
 * Reads triangles from a mesh's vertex buffer, taking three consecutive vertices per triangle and
 * optionally passing each through the transform. A cursor counts triangles: each `next` call reads
 * one triangle and advances it, `hasNext` compares it with the primitive count of section 0, and
 * `reset` rewinds it to 0. The normal-returning `next` builds on the point version, so it also
 * consumes one triangle.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.math.Vector3;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;

import java.nio.FloatBuffer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * Iterates over the triangles in an Ardor3d mesh. If a non-null transform is
 * supplied, each vertex is transformed.
 */
final class Ardor3dTriangleIterator
    extends TriangleIterator
{
    /**
     * Index of the next triangle to read; each `next` call adds one.
     */
    private int current = 0;

    /**
     * Triangle count fixed at construction; a null mesh gives 0, so `hasNext` is false at once and
     * `size` is 0.
     */
    private final int max;

    private final FloatBuffer vertexBuffer;

    /**
     * Scratch vector reused by every `next` call, so reading a vertex allocates nothing.
     */
    private final Vector3 tmp = new Vector3();

    /**
     * Scratch points and vectors for the normal-returning `next`, kept as fields so that call
     * allocates nothing.
     */
    private final Point3d t1 = new Point3d();

    private final Point3d t2 = new Point3d();

    private final Point3d t3 = new Point3d();

    private final Vector3d n1 = new Vector3d();

    private final Vector3d n2 = new Vector3d();

    Ardor3dTriangleIterator( final Mesh mesh, final Transform3D transform )
    {
        super();
        this.transform = transform;

        if( mesh != null ) {
            vertexBuffer = mesh.getMeshData().getVertexBuffer();
            vertexBuffer.position( 0 );
            max = mesh.getMeshData().getPrimitiveCount( 0 );
        } else {
            vertexBuffer = null;
            max = 0;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext()
    {
        return current < max;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void next( final Point3d p1, final Point3d p2, final Point3d p3 )
    {
        // Vertex index is triangle times three; triangle 2, for example, reads vertices 6, 7 and
        // 8, which assumes an unindexed triangle list.
        int index = current * 3;
        BufferUtils.populateFromBuffer( tmp, vertexBuffer, index );
        p1.set( tmp.getX(), tmp.getY(), tmp.getZ() );
        BufferUtils.populateFromBuffer( tmp, vertexBuffer, ( index + 1 ) );
        p2.set( tmp.getX(), tmp.getY(), tmp.getZ() );
        BufferUtils.populateFromBuffer( tmp, vertexBuffer, ( index + 2 ) );
        p3.set( tmp.getX(), tmp.getY(), tmp.getZ() );
        // The transform is applied after the raw coordinates are copied, so the caller receives
        // world-space points.
        if( transform != null ) {
            transform.transform( p1 );
            transform.transform( p2 );
            transform.transform( p3 );
        }
        current++;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void next( final Point3f p1, final Point3f p2, final Point3f p3 )
    {
        int index = current * 3;
        BufferUtils.populateFromBuffer( tmp, vertexBuffer, index );
        p1.set( tmp.getXf(), tmp.getYf(), tmp.getZf() );
        BufferUtils.populateFromBuffer( tmp, vertexBuffer, index + 1 );
        p2.set( tmp.getXf(), tmp.getYf(), tmp.getZf() );
        BufferUtils.populateFromBuffer( tmp, vertexBuffer, index + 2 );
        p3.set( tmp.getXf(), tmp.getYf(), tmp.getZf() );
        if( transform != null ) {
            transform.transform( p1 );
            transform.transform( p2 );
            transform.transform( p3 );
        }
        current++;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double next( final Vector3d n )
    {
        // The normal is (p2-p1) x (p3-p1), and the cross product's length is twice the area. For
        // (0,0,0), (1,0,0), (0,1,0) this gives (0,0,1), length 1 and area 0.5.
        next( t1, t2, t3 );
        n1.sub( t2, t1 );
        n2.sub( t3, t1 );
        n.cross( n1, n2 );
        double lengthSquared = n.lengthSquared();
        if( lengthSquared > 0.0 ) {
            double length = Math.sqrt( lengthSquared );
            n.scale( 1.0 / length );
            return ( 0.5 * length );
        } else {
            // A degenerate triangle (collinear or repeated points) gets +Z as a placeholder normal
            // and area 0, which avoids dividing by zero.
            n.set( 0.0, 0.0, 1.0 );
            return 0.0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        current = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size()
    {
        return max;
    }
}
