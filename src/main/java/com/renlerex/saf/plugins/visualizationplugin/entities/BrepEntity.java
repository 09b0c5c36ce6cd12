/*
 * Turns a PolygonBrep into two flat float arrays of world-space vertex coordinates and normals,
 * stored as x, y, z triples. It reads them out of the Java3D GeometryArray that SolidOps builds,
 * handling three layouts: by-reference interleaved, by-reference in separate buffers, and copied.
 * The first vertex serves as the local origin: getOffset returns it, and getLocalVertices
 * subtracts it. getBounds scans the triples before handing the box to the superclass, and the
 * getters return the internal arrays themselves.
 */
package com.renlerex.saf.plugins.visualizationplugin.entities;

import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.SolidOps;

import java.nio.FloatBuffer;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public final class BrepEntity
    extends VisualizationEntity
{
    private static final long serialVersionUID = -7988908308236127705L;

    private final float[] vertices;
    
    private final float[] normals;

    public BrepEntity( PolygonBrep brep, Color3f color, float transparency,
                       float lineThickness )
    {
        super( color, transparency, lineThickness );
        
        GeometryArray ga = SolidOps.getGeometryArray( brep );
        int vertexFormat = ga.getVertexFormat();
        int vertexCount = ga.getVertexCount();
        
        // Both arrays hold three floats per vertex, so their lengths always equal 3 * vertexCount;
        // getVertexCount relies on this.
        this.vertices = new float[3 * vertexCount];
        this.normals = new float[3 * vertexCount];
        
        // Data given by reference?
        if( ( vertexFormat & GeometryArray.BY_REFERENCE ) != 0 )
        {
            // Interleaved XYZ xyz or references? 
            if( ( vertexFormat & GeometryArray.INTERLEAVED ) != 0 )
            {
                // Put interleaved data directly into the arrays
                FloatBuffer buffer = 
                    (FloatBuffer) ga.getInterleavedVertexBuffer().getBuffer();
                
                // Each vertex takes six floats, read as normal x, y, z and then coordinate x, y,
                // z; for example, vertexCount 2 ends the loop at i = 12.
                int last16 = 6 * vertexCount;
                for( int i = 0, j = 0, k = 0; i < last16; )
                {
                    normals[j++] = buffer.get( i++ );
                    normals[j++] = buffer.get( i++ );
                    normals[j++] = buffer.get( i++ );
                    vertices[k++] = buffer.get( i++ );
                    vertices[k++] = buffer.get( i++ );
                    vertices[k++] = buffer.get( i++ );
                }
            }
            else
            {
                // Get normal and vertices references : one ref buffer per array usage..
                int last16 = 3 * vertexCount;
                // Here normals and coordinates sit in separate buffers, each read from index 0
                // with three floats per vertex.
                FloatBuffer normalBuffer = 
                    (FloatBuffer) ga.getNormalRefBuffer().getBuffer();
                
                for( int i = 0, j = 0; i < last16; )
                {
                    normals[j++] = normalBuffer.get( i++ );
                    normals[j++] = normalBuffer.get( i++ );
                    normals[j++] = normalBuffer.get( i++ );
                }
                FloatBuffer vertexBuffer = 
                    (FloatBuffer) ga.getCoordRefBuffer().getBuffer();
                
                for( int i = 0, j = 0; i < last16; )
                {
                    vertices[j++] = vertexBuffer.get( i++ );
                    vertices[j++] = vertexBuffer.get( i++ );
                    vertices[j++] = vertexBuffer.get( i++ );
                }
            }
        }
        else
        {
            // Not by reference, copy coordinates and normals out of the geometry array
            ga.getCoordinates( 0, vertices );
            // Both copies start at vertex 0 and fill the arrays sized above.
            ga.getNormals( 0, normals );
        }
    }
    
    public int getVertexCount()
    {
        return vertices.length / 3;
    }
    
    public float[] getVertices()
    {
        // The internal array is returned, so a caller's changes alter this entity's geometry.
        return vertices;
    }

    /**
     * @return array of vertices in local coordinates
     */
    public float[] getLocalVertices()
    {
        // Offset is the first vertex; for vertices (5,2,1) and (6,2,1) the local copy is (0,0,0)
        // and (1,0,0).
        Vector3d offset = getOffset();
        float[] copy = new float[vertices.length];
        System.arraycopy( vertices, 0, copy, 0, vertices.length );
        
        for( int i = 0; i < vertices.length; )
        {
            // The compound assignment narrows the double result back to float.
            copy[i++] -= offset.x;
            copy[i++] -= offset.y;
            copy[i++] -= offset.z;
        }
        return copy;
     }
    
    public float[] getNormals()
    {
        return normals;
    }
    
    @Override
    protected Vector3d getOffset()
    {
        Vector3d offset = new Vector3d();
        // With no vertices the offset stays zero rather than indexing an empty array.
        if ( vertices.length > 0 )
        {
            offset.set( vertices[0], vertices[1], vertices[2] );
        }
        return offset;
    }
    
    @Override
    public void getBounds( Point3d min, Point3d max )
    { 
        // Extreme seeds let the first vertex replace both corners; with no vertices the box stays
        // inverted when passed to super.getBounds.
        min.set( Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE );
        max.set( -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE );
        
        for ( int i = 0; i < vertices.length; )
        {
            min.x = Math.min( min.x, vertices[i] );
            // i advances only on the max line, so min and max read the same component.
            max.x = Math.max( max.x, vertices[i++] );
            min.y = Math.min( min.y, vertices[i] );
            max.y = Math.max( max.y, vertices[i++] );
            min.z = Math.min( min.z, vertices[i] );
            max.z = Math.max( max.z, vertices[i++] );
        }
        super.getBounds( min, max );
    } 
}
