/*
 * Wraps one face's points as a hash-set key so that BrepInfo's duplicate cleaning can match a face
 * with an opposite-facing copy of itself. The hash mixes the point count with the coordinate sums,
 * so the same points in any order hash alike. Equality then also needs at least three points,
 * nearly opposite normals and equal rounded minimum corners. The hash, normal and minimum are
 * computed on first use and cached, and the array passed in is kept as it is.
 */
package com.renlerex.sae.geometry.brep;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;

import javax.vecmath.Vector3d;

final class BrepInfoPolygon
{
	final Point points[];
	private int hashCode = 0;
	private Vector3d normal = null;
	private Point min = null;

	BrepInfoPolygon(Point[] points)
	{
		this.points = points;
	}

	@Override
	public int hashCode()
	{
		// Zero marks the hash as not yet computed.
		if(hashCode == 0)
		{
			double x = 0, y = 0, z = 0;
			for(int i = 0; i < points.length; i++)
			{
				x += points[i].x;
				y += points[i].y;
				z += points[i].z;
			}
			// Sums do not depend on point order, so A,B,C,D and its reversed copy D,C,B,A get the
			// same hash.
			long hash = 991;
			hash = GeometryCache.getHashValue(points.length, hash);
			hash = GeometryCache.getHashValue(x, hash);
			hash = GeometryCache.getHashValue(y, hash);
			hash = GeometryCache.getHashValue(z, hash);
			this.hashCode = (int)hash;
		}

		return hashCode;
	}

	@Override
	public boolean equals(Object obj)
	{
		// A polygon with a valid normal never equals itself, because its normal dotted with itself
		// is 1, not below -0.99.
		BrepInfoPolygon other = (BrepInfoPolygon)obj;
		// Checks for hashcode, no. of points and a negative normal vector product. Only after this, checks geometry!
		return hashCode() == other.hashCode() && points.length == other.points.length && points.length > 2 &&
			getNormal().dot(other.getNormal()) < -0.99 && getMin().equals(other.getMin());
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < points.length; i++)
		{
			sb.append("[" + points[i] + "]");
		}
		return sb.toString();
	}

	private Point getMin()
	{
		if(this.min == null)
		{
			this.min = new Point(points[0]);
			for(int i = 1; i < points.length; i++)
			{
				min.x = Math.min(min.x, points[i].x);
				min.y = Math.min(min.y, points[i].y);
				min.z = Math.min(min.z, points[i].z);
			}
			// Rounding to whole units lets corners that differ by fractions match; for example,
			// 1.6 and 2.4 both become 2.
			min.set(Math.round(min.x), Math.round(min.y), Math.round(min.z));
		}
		return min;
	}

	/**
	 * Shared scratch edges from points[0]; only the resulting normal is stored per instance.
	 */
	private static final Vector3d edge1 = new Vector3d(), edge2 = new Vector3d();
	private Vector3d getNormal()
	{
		if(this.normal == null)
		{
			this.normal = new Vector3d();
			// The normal is the cross product of the first two edges, made unit length so that the
			// -0.99 test means within about 8 degrees of opposite.
			edge1.sub(points[1], points[0]);
			edge2.sub(points[2], points[0]);
			normal.cross(edge1, edge2);
			normal.normalize();
		}
		return normal;
	}
}
