/*
 * Reads a single triangle's points through Java3dPointIterator from two by-reference layouts:
 * separate coordinate and normal arrays, and one interleaved NIO buffer with colour, normal and
 * coordinate for each vertex. Both layouts must give the same count and the same points in order.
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

/** The points of a by-reference triangle array are read whatever the layout of its data. */
public class Java3dPointIteratorTest
{
	/**
	 * Nine floats make the three vertices (0,0,0), (1,0,0) and (0,1,2).
	 */
	private static final float[] COORDINATES = { 0, 0, 0, 1, 0, 0, 0, 1, 2 };

	/**
	 * The result starts with the iterator's size, followed by each point as Point3f prints it, for
	 * example "3 (0.0, 0.0, 0.0) ...".
	 */
	private static String points(TriangleArray ta)
	{
		Java3dPointIterator it = new Java3dPointIterator(ta, null);
		StringBuilder result = new StringBuilder().append(it.size());
		// One Point3f is filled again by each next call, so each value is appended before the next
		// point overwrites it.
		Point3f p = new Point3f();
		while (it.hasNext())
		{
			it.next(p);
			result.append(' ').append(p);
		}
		return result.toString();
	}

	@Test
	public void separateAndColouredInterleavedCoordinatesAreRead()
	{
		String expected = "3 (0.0, 0.0, 0.0) (1.0, 0.0, 0.0) (0.0, 1.0, 2.0)";

		TriangleArray separate = new TriangleArray(3, GeometryArray.COORDINATES
				| GeometryArray.NORMALS | GeometryArray.BY_REFERENCE);
		separate.setCoordRefFloat(COORDINATES);
		separate.setNormalRefFloat(new float[9]);
		assertEquals(expected, points(separate));

		// Interleaved colour (4), normal (3) and coordinate (3) of each vertex.
		FloatBuffer data = ByteBuffer.allocateDirect(4 * 30).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Each vertex takes 7 floats (4 colour and 3 normal) plus 3 coordinates, 10 in all; three
		// vertices make 30 floats, or 4 x 30 bytes.
		for (int i = 0; i < 3; i++)
			data.put(new float[] { 1, 1, 1, 1, 0, 0, 1 }).put(COORDINATES, 3 * i, 3);
		TriangleArray coloured = new TriangleArray(3, GeometryArray.COORDINATES
				| GeometryArray.NORMALS | GeometryArray.COLOR_4 | GeometryArray.BY_REFERENCE
				| GeometryArray.INTERLEAVED | GeometryArray.USE_NIO_BUFFER);
		coloured.setInterleavedVertexBuffer(new J3DBuffer(data));
		assertEquals(expected, points(coloured));
	}
}
