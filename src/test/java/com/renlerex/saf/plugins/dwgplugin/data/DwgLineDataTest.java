package com.renlerex.saf.plugins.dwgplugin.data;

import static org.junit.Assert.assertArrayEquals;

import com.renlerex.sae.geometry.BoundaryRepresentation;

import javax.vecmath.Point3f;

import org.junit.Test;

/** Lines and polygons of a DWG shape that no line joins are kept as faces and lines. */
public class DwgLineDataTest
{
	private static Point3f[] square(float x, float y, float size)
	{
		return new Point3f[] { new Point3f(x, y, 0), new Point3f(x + size, y, 0),
				new Point3f(x + size, y + size, 0), new Point3f(x, y + size, 0) };
	}

	private static int[] strips(Point3f[] big, Point3f[] small)
	{
		Point3f[] points = new Point3f[10];
		System.arraycopy(big, 0, points, 0, 4);
		System.arraycopy(small, 0, points, 4, 4);
		points[8] = new Point3f(50, 50, 5);
		points[9] = new Point3f(51, 51, 5);
		BoundaryRepresentation brep = (BoundaryRepresentation) new DwgLineData(1, 0, 2, 0, points,
				new int[] { 4, 4, 2 }).createGEntity(null);
		return brep.getStrips();
	}

	@Test
	public void onlyAPolygonInsideAnotherIsAHole()
	{
		// Apart, both squares stay faces; the line is the degenerate triangle.
		assertArrayEquals(new int[] { 4, 4, 3 }, strips(square(0, 0, 10), square(20, 0, 2)));
		// Inside, the small square is the big one's hole and is no face of its own.
		assertArrayEquals(new int[] { 4, 3 }, strips(square(0, 0, 10), square(4, 4, 2)));
	}
}
