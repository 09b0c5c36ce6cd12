/*
 * Models a halfspace limited by a bounding polyline. It is built either from a normal, point,
 * transformation and a given polyline, or from plane coefficients. In the second case the given
 * polygon is enlarged around its center in x and y, and each point is moved vertically onto the
 * plane. The polyline serves as the profile and as the plane polygon, and it is part of the
 * geometry hash and equality.
 */
package com.renlerex.sae.geometry;

import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.sai.geometry.IHalfspace;
import com.renlerex.sai.geometry.IPlane;

import java.util.Arrays;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public final class BoundedHalfspace extends Halfspace implements IHalfspace {

	private static final long serialVersionUID = -1916712316057426222L;

	protected Point[] boundingPolyline;

	/**
	 * The polyline array is kept by reference, not copied.
	 */
	public BoundedHalfspace(Tuple3d normal, Tuple3d point, TransformationMatrix transform, Point[] boundingPoly) {
		super(normal, point, transform);
		boundingPolyline = boundingPoly;
	}

	public void set(Vector3d surfaceNormal, Point3d spacePt, TransformationMatrix transform, Point[] boundingCurve) {
		super.set(surfaceNormal, spacePt, transform);
		boundingPolyline = boundingCurve;
	}

	private static Vector3d UP_VECTOR = new Vector3d(0, 0, 1);
	private static Vector3d DOWN_VECTOR = new Vector3d(0, 0, -1);

	/**
	 * Creates the BoundedHalfspace
	 * @param a Param of plane equation
	 * @param b Param of plane equation
	 * @param c Param of plane equation
	 * @param d Param of plane equation
	 * @param boundingPoly bounding polygon, enlarged and projected onto the plane in place
	 */
	public BoundedHalfspace(double a, double b, double c, double d, Point[] boundingPoly) {
		// The caller's boundingPoly array and its points are modified in place and then stored.
		super(a, b, c, d);
		Point3d plow = new Point3d();
		Point3d pup = new Point3d();
		Vector3d n = new Vector3d(normal);
		GeomUtils.getBoundingBox(boundingPoly, plow, pup);

		// cx and cy are the box center in x and y; points are scaled about it so the enlarged
		// outline stays centered.
		double cx = plow.x + (pup.x - plow.x) / 2.0;
		double cy = plow.y + (pup.y - plow.y) / 2.0;
		// Each axis of nonzero width grows by one unit in total. A box 10 wide gets the factor 1.1
		// and becomes 11 wide. An axis of zero width is left unscaled.
		double xFactor = (pup.x - plow.x) == 0 ? 1 : 1 + 1.0 / (pup.x - plow.x);
		double yFactor = (pup.y - plow.y) == 0 ? 1 : 1 + 1.0 / (pup.y - plow.y);

		for (int i = 0; i < boundingPoly.length; i++) {
			boundingPoly[i].x -= cx;
			boundingPoly[i].y -= cy;
			boundingPoly[i].x *= xFactor;
			boundingPoly[i].y *= yFactor;
			boundingPoly[i].x += cx;
			boundingPoly[i].y += cy;

			// Each enlarged point is dropped onto the plane along +z, then along −z if that gives
			// no intersection. If both return null, the point keeps its enlarged position.
			Point intersectpoint = GeomUtils.linePlaneIntersect3d(pt, n, boundingPoly[i], UP_VECTOR);
			if (intersectpoint != null) {
				boundingPoly[i] = intersectpoint;
			} else {
				intersectpoint = GeomUtils.linePlaneIntersect3d(pt, n, boundingPoly[i], DOWN_VECTOR);
				if (intersectpoint != null) {
					boundingPoly[i] = intersectpoint;
				}
			}
		}
		// The points are now already on the plane, so an identity transformation is set, along
		// with the NO_PRESENTATION type.
		setTransformation(new TransformationMatrix());
		boundingPolyline = boundingPoly;
		setPresentationType(NO_PRESENTATION);
	}

	/**
	 * Returns transformed copies and leaves the stored polyline unchanged; a null transform gives
	 * plain copies.
	 */
	protected Point[] getTransformedProfile(Transform3D transform) {
		Point[] profile = getBoundingPolyline();
		Point[] profileCopy = new Point[profile.length];
		for (int i = 0; i < profile.length; i++) {
			profileCopy[i] = new Point(profile[i]);
			if (transform != null) transform.transform(profileCopy[i]);
		}
		return profileCopy;
	}

	/**
	 * Relative halfspaces use the inherited route with no transform. Otherwise the route runs from
	 * the origin to the normal scaled by 500000.
	 */
	protected Point[] getTransformedRoute(Transform3D transform) {
		if (isRelative) return super.getTransformedRoute(null);
		Point normal = new Point(getNormal());
		normal.scale(500000.0);
		return new Point[] { new Point(), normal };
	}

	/**
	 * Builds a new Polygon over the bounding polyline on every call.
	 */
	public IPlane getPlane() {
		Polygon poly = new Polygon(boundingPolyline);
		return poly;
	}

	public Point[] getBoundingPolyline() {
		return boundingPolyline;
	}

	protected long calculateGeometryHashValue() {
		long hash = super.calculateGeometryHashValue();
		hash = GeometryCache.getHashValue(boundingPolyline.length, hash);
		for (int i = 0; i < boundingPolyline.length; i++) {
			hash = GeometryCache.getHashValue(boundingPolyline[i], hash);
		}
		return hash;
	}

	/**
	 * Besides the inherited checks, the polylines must be equal point by point.
	 */
	public boolean geometryEquals(GEntity other) {
		if (!super.geometryEquals(other))
			return false;

		if (!Arrays.equals(boundingPolyline, ((BoundedHalfspace) other).boundingPolyline))
			return false;
		return true;
	}

}
