/*
 * Reads the one triangle of two by-reference arrays through Java3dTriangleIterator. One array
 * keeps coordinates and normals separate; the other interleaves texture coordinate, normal and
 * coordinate in one NIO buffer. Both must give the same three corners, and only one triangle,
 * since each next call appends three points with no separator.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.J3DBuffer;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3f;

import org.junit.Test;

/** The triangles of a by-reference triangle array are read whatever the layout of its data. */
public class Java3dTriangleIteratorTest
{
	/**
	 * The same three vertices as the point iterator test: (0,0,0), (1,0,0) and (0,1,2).
	 */
	private static final float[] COORDINATES = { 0, 0, 0, 1, 0, 0, 0, 1, 2 };

	private static String triangles(TriangleArray ta)
	{
		Java3dTriangleIterator it = new Java3dTriangleIterator(ta, null);
		StringBuilder result = new StringBuilder();
		// Three reused points receive the corners of each triangle that next returns.
		Point3f p1 = new Point3f(), p2 = new Point3f(), p3 = new Point3f();
		while (it.hasNext())
		{
			it.next(p1, p2, p3);
			result.append(p1).append(' ').append(p2).append(' ').append(p3);
		}
		return result.toString();
	}

	@Test
	public void separateAndTexturedInterleavedCoordinatesAreRead()
	{
		String expected = "(0.0, 0.0, 0.0) (1.0, 0.0, 0.0) (0.0, 1.0, 2.0)";

		TriangleArray separate = new TriangleArray(3, GeometryArray.COORDINATES
				| GeometryArray.NORMALS | GeometryArray.BY_REFERENCE);
		separate.setCoordRefFloat(COORDINATES);
		separate.setNormalRefFloat(new float[9]);
		// Normals are present in the separate array but must not affect the coordinates read.
		assertEquals(expected, triangles(separate));

		// Interleaved texture coordinate (2), normal (3) and coordinate (3) of each vertex.
		FloatBuffer data = ByteBuffer.allocateDirect(4 * 24).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Each vertex takes 2 texture floats and 3 normal floats, then 3 coordinates, 8 in all;
		// three vertices make 24 floats, or 4 x 24 bytes.
		for (int i = 0; i < 3; i++)
			data.put(new float[] { 0.5f, 0.5f, 0, 0, 1 }).put(COORDINATES, 3 * i, 3);
		TriangleArray textured = new TriangleArray(3, GeometryArray.COORDINATES
				| GeometryArray.NORMALS | GeometryArray.TEXTURE_COORDINATE_2 | GeometryArray.BY_REFERENCE
				| GeometryArray.INTERLEAVED | GeometryArray.USE_NIO_BUFFER);
		textured.setInterleavedVertexBuffer(new J3DBuffer(data));
		assertEquals(expected, triangles(textured));
	}
}
