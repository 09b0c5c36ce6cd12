/*
 * Builds a flat rectangle from two triangles in six unindexed vertices, each with the normal
 * (0,0,1). Positions come either from four corner points or from min/max bounds. Texture
 * coordinates come from min/max bounds written in the same corner order, so vertex i of each
 * buffer refers to the same corner.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.scenegraph.FloatBufferData;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.util.geom.BufferUtils;

import java.nio.FloatBuffer;

import javax.vecmath.Point3f;

/**
 * Renders 3D quad using two triangles
 * 
 */
class Quad2D
    extends Mesh
{

    /**
     * Two triangles of three vertices each; shared corners are repeated rather than indexed.
     */
    protected static final int N_VERTS = 6;

    Quad2D(String name) {
        super(name);

        // Create vertex data
        // Initialize vertex information
        _meshData.setVertexBuffer(BufferUtils.createVector3Buffer(N_VERTS));
        _meshData.setNormalBuffer(BufferUtils.createVector3Buffer(N_VERTS));

        for (int i = 0; i < N_VERTS; i++) {
            _meshData.getNormalBuffer().put(0.0f).put(0.0F).put(1.0F);
        }
    }

    /**
     * Expects at least four points; triangles are 0-1-2 and 0-2-3 sharing the 0-2 diagonal, and
     * every z is written as 0 whatever the points hold.
     */
    void setVertices(final Point3f[] vertices)
    {
        final FloatBuffer buffer = _meshData.getVertexBuffer();
        // clear resets the position to 0, so each call overwrites the same six vertices.
        buffer.clear();

        // Upper left and lower right triangles
        // Triangle #1
        buffer.put(vertices[0].x).put(vertices[0].y).put(0.0f);
        buffer.put(vertices[1].x).put(vertices[1].y).put(0.0f);
        buffer.put(vertices[2].x).put(vertices[2].y).put(0.0f);
        // Triangle #2
        buffer.put(vertices[0].x).put(vertices[0].y).put(0.0f);
        buffer.put(vertices[2].x).put(vertices[2].y).put(0.0f);
        buffer.put(vertices[3].x).put(vertices[3].y).put(0.0f);
    }

    void setVertices(final float minX, final float maxX, final float minY, final float maxY)
    {
        setVertices(minX, maxX, minY, maxY, 0.0f);
    }

    /**
     * The corner order matches setTexCoords, so min/max positions pair with min/max texture
     * coordinates; bounds 0..10 by 0..5 give (0,5), (0,0), (10,0), (0,5), (10,0), (10,5).
     */
    void setVertices(
        final float minX,
        final float maxX,
        final float minY,
        final float maxY,
        final float z)
    {
        final FloatBuffer buffer = _meshData.getVertexBuffer();
        buffer.clear();

        // Upper left and lower right triangles
        // Triangle #1
        buffer.put(minX).put(maxY).put(z);
        buffer.put(minX).put(minY).put(z);
        buffer.put(maxX).put(minY).put(z);
        // Triangle #2
        buffer.put(minX).put(maxY).put(z);
        buffer.put(maxX).put(minY).put(z);
        buffer.put(maxX).put(maxY).put(z);
    }

    void setTexCoords(final float minX, final float maxX, final float minY, final float maxY)
    {
        // Texture unit 0's buffer is created on first use with two floats for each of the six
        // vertices.
        FloatBuffer buffer = _meshData.getTextureBuffer(0);
        if (buffer == null) {
            buffer = BufferUtils.createVector2Buffer(N_VERTS);
            _meshData.setTextureCoords(new FloatBufferData(buffer, 2), 0);
        }
        buffer.clear();
        // Upper left and lower right triangles
        // Triangle #1
        buffer.put(minX).put(maxY);
        buffer.put(minX).put(minY);
        buffer.put(maxX).put(minY);
        // Triangle #2
        buffer.put(minX).put(maxY);
        buffer.put(maxX).put(minY);
        buffer.put(maxX).put(maxY);
    }
}
