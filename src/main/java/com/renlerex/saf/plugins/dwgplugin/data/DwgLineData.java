package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MultiGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.SolidOps;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * Turns DWG line and polygon strips into extrusions where line paths join two polygons, and puts
 * everything left over into one boundary representation.
 */
public final class DwgLineData extends DwgBrepData
{
	/**
	 * A polygon strip used to create a {@link Profile} with {@link Extrusion} route between the
	 * parallel planes.
	 */
	private static final class Polygon
	{
		/**
		 * The index in the list of polygons. Used to order the polygons of a connection.
		 */
		private final int index;

		/**
		 * Is a valid (planar) polygon.
		 */
		private boolean isValid;

		/**
		 * Is an inner curve of another polygon.
		 */
		private boolean isHole = false;

		/**
		 * Has been used in creating a connection between two polygons.
		 */
		private boolean isConnected = false;

		/**
		 * Corners of the plane.
		 *
		 * These are in object coordinates on plane z=0.
		 */
		private final Point[] points;

		/**
		 * Normal of the plane.
		 *
		 * Plane normal direction is the order in which the corners are initially listed.
		 */
		private final Vector3d worldNormal = new Vector3d(); // World coordinates.

		/**
		 * Corners of the plane in the original world coordinates.
		 */
		private final Point3f[] worldPoints;

		/**
		 * Plane center.
		 */
		private final Point worldCenter = new Point();

		/**
		 * Transform from polygon object coordinates to world coordinates.
		 */
		private final TransformationMatrix planeToWorld = new TransformationMatrix(); // Cache.

		/**
		 * Transform from world coordinates to polygon object coordinates.
		 */
		private final TransformationMatrix worldToPlane = new TransformationMatrix(); // Cache.

		/**
		 * The polygons that are holes of this polygon.
		 */
		private ArrayList<Polygon> holes = null;

		/**
		 * The inner curves of the polygon.
		 */
		private Point[][] innerCurves = null;

		/**
		 * Polygon area. Holes not subtracted. In polygon object coordinates.
		 */
		private final double area;

		/**
		 * @param allPoints All points of strips added into one point array.
		 * @param start Start index of the first point of the specified polygon.
		 * @param length Number of points in the polygon.
		 * @param index The polygon index.
		 */
		private Polygon(final Point3f[] allPoints, final int start, final int length,
				final int index)
		{
			// The index is the polygon's position in the list at creation, so it grows with file
			// order. Connection uses it to pick which polygon comes first.
			this.index = index;
			// Fewer than three corners cannot span a plane. A closed triangle whose last point
			// repeats the first arrives here with length 2.
			isValid = length > 2;
			worldPoints = new Point3f[length];
			points = new Point[length];
			for (int i = 0; i < length; i++)
			{
				worldPoints[i] = allPoints[start + i];
				points[i] = new Point(allPoints[start + i]);
				// The center is averaged in world coordinates, before the corners are moved into
				// plane coordinates.
				worldCenter.add(points[i]);
			}
			worldCenter.scale(1. / length);

			isValid &= GeomUtils.polygonNormal(points, true, worldNormal);

			// An invalid polygon keeps its corners in world coordinates, and its area below is
			// computed from those.
			if (isValid)
			{
				planeToWorld.set(
						SolidOps.createTransform(worldCenter, worldNormal)); // Center and normal to local.
				worldToPlane.invert(planeToWorld);
				for (int i = 0; i < points.length; i++)
				{
					worldToPlane.transform(points[i]);
				}
			}
			// The area is taken after the transform, so for a valid polygon it is measured in the
			// polygon's own plane.
			area = GeomUtils2D.polygonArea(points);
		}

		private void getPointsAndStrips(ArrayList<Point> pointList, ArrayList<Integer> stripList)
		{
			// A connected polygon is already shown by its extrusion, so only unconnected ones are
			// emitted as faces.
			if (!isConnected)
			{
				for (int i = 0; i < worldPoints.length; i++)
				{
					pointList.add(new Point(worldPoints[i]));
				}
				stripList.add(new Integer(worldPoints.length));
			}
		}

		private boolean isOnPlane(final Point point)
		{
			// 0.01 is a fixed distance tolerance in world units.
			return GeomUtils.pointPlaneDistance(point, worldCenter, worldNormal) < 0.01;
		}

		private boolean isOnPlane(final Point point, final Vector3d normal)
		{
			if (isOnPlane(point))
			{
				final Vector3d cross = new Vector3d();
				cross.cross(worldNormal, normal);
				// For unit vectors this means sin²θ < 0.1, about 18°. Normals pointing the
				// opposite way also pass.
				return cross.lengthSquared() < 0.1;
			}
			return false;
		}

		private boolean isOnPlane(final Polygon polygon)
		{
			return isOnPlane(polygon.worldCenter, polygon.worldNormal);
		}

		private boolean isArc()
		{
			final int len = points.length;
			// Only strips with more than eight points are tested as arcs.
			if (len > 8)
			{
				final Point center = new Point();
				if (GeomUtils.circleCenter3d(points[0], points[len / 2], points[len - 1], center))
				{
					final double radiusSqr = points[0].distanceSquared(center);
					// The tolerance is on squared radius. For r = 10, squared distances 97.5 to
					// 102.5 pass, so r stays within about 9.87 to 10.12.
					final double tol = radiusSqr * 0.025;
					for (int i = 1; i < len; i++)
					{
						final double r = points[i].distanceSquared(center);
						if (Math.abs(r - radiusSqr) > tol)
							return false;
					}
					// A closed polygon on the circle would have area near π·r² ≈ 3.14·r². Only
					// much thinner shapes, below 1.257·r², count as arcs.
					if (area < 1.2566370614359172 * radiusSqr)
						return true;
				}
			}
			return false;
		}

		/**
		 * Whether every corner of the given coplanar polygon lies inside this polygon.
		 */
		private boolean contains(final Polygon polygon)
		{
			for (final Point3f worldPoint : polygon.worldPoints)
			{
				final Point point = new Point(worldPoint);
				worldToPlane.transform(point);
				if (!GeomUtils2D.pointInPolygon(point, points))
					return false;
			}
			return true;
		}

		private void addHole(final Polygon polygon)
		{
			if (holes == null)
				holes = new ArrayList<>();
			polygon.isHole = true;
			holes.add(polygon);
		}

		private Point[][] getInnerCurves()
		{
			if (holes != null && !holes.isEmpty())
			{
				// The result is cached on first call, so holes added afterwards are not reflected.
				if (innerCurves == null)
				{
					innerCurves = new Point[holes.size()][];
					int i = 0;
					for (final Polygon p : holes)
					{
						final Point[] curve = new Point[p.worldPoints.length];
						for (int k = 0; k < curve.length; k++)
						{
							curve[k] = new Point(p.worldPoints[k]);
							worldToPlane.transform(curve[k]);
						}
						innerCurves[i++] = curve;
					}
				}
			}
			return innerCurves;
		}
	}




	/**
	 * A path between two planes.
	 */
	private static final class Path
	{
		/**
		 * Has been used in creating a connection between two polygons.
		 */
		private boolean isConnected = false;

		/**
		 * Two or more points in the original world coordinates.
		 */
		private final Point[] worldPoints;

		/**
		 * Points away from the path at its first point, from the second point toward the first.
		 */
		private final Vector3d worldDir1 = new Vector3d(); // Unit.

		/**
		 * Points away from the path at its last point.
		 */
		private final Vector3d worldDir2 = new Vector3d(); // Unit.

		/**
		 * @param p1 World coordinates.
		 * @param p2 World coordinates.
		 */
		private Path(final Point3f p1, final Point3f p2)
		{
			worldPoints = new Point[2];
			worldPoints[0] = new Point(p1);
			worldPoints[1] = new Point(p2);
			worldDir1.sub(worldPoints[0], worldPoints[1]);
			worldDir2.sub(worldPoints[1], worldPoints[0]);
			worldDir1.normalize();
			worldDir2.normalize();
		}

		/**
		 * @param allPoints All points of strips added into one point array.
		 * @param start Start index of the first point of the specified path.
		 * @param length Number of points in the specified path.
		 */
		private Path(final Point3f[] allPoints, final int start, final int length)
		{
			worldPoints = new Point[length];
			for (int i = 0; i < length; i++)
			{
				worldPoints[i] = new Point(allPoints[start + i]);
			}
			worldDir1.sub(worldPoints[0], worldPoints[1]);
			// Needs at least two points, so each end direction comes from its last segment.
			worldDir2.sub(worldPoints[length - 1], worldPoints[length - 2]);
			worldDir1.normalize();
			worldDir2.normalize();
		}

		private void getPointsAndStrips(ArrayList<Point> pointList, ArrayList<Integer> stripList)
		{
			if (!isConnected)
			{
				for (int i = 0; i < worldPoints.length; i++)
				{
					pointList.add(worldPoints[i]);
				}
				// A two-point line is written as the degenerate triangle (a, b, a), the same form
				// convertTwoPointStripsToTriangles produces.
				if (worldPoints.length == 2)
				{
					pointList.add(worldPoints[0]);
					stripList.add(new Integer(3));
				}
				else
				{
					stripList.add(new Integer(worldPoints.length));
				}
			}
		}
	}




	/**
	 * A generated {@link Extrusion}.
	 */
	private static final class Connection
	{
		/**
		 * The two polygons.
		 */
		private final Polygon polygon1, polygon2;

		/**
		 * The vertices of a profile along the route in the plane of first polygon's object
		 * coordinates.
		 */
		private final Point[] localRoute;

		/**
		 * Two connections are equal if they join the same polygons in the same order. The first
		 * polygon must have the smaller index.
		 */
		private Connection(final Polygon polygon1, final Polygon polygon2)
		{
			this.polygon1 = polygon1;
			this.polygon2 = polygon2;
			polygon1.isConnected = true;
			polygon2.isConnected = true;
			final Vector3d cross = new Vector3d();
			cross.cross(polygon1.worldNormal, polygon2.worldNormal);
			// The cross product of the normals decides between a straight route and a bent one,
			// with the same 0.1 threshold as isOnPlane.
			if (cross.lengthSquared() < 0.1)
			{
				// Planes parallel.
				localRoute = new Point[2];
			}
			else
			{
				// Planes not parallel.
				localRoute = new Point[12];

				// -- Project poly2 center point to poly1 plane.
				final Point arcWorldCenter = new Point(polygon2.worldCenter);
				polygon1.worldToPlane.transform(arcWorldCenter);
				arcWorldCenter.z = 0;
				// This gives polygon2's center dropped onto polygon1's plane, which is the corner
				// of the bend.
				polygon1.planeToWorld.transform(arcWorldCenter);

				final Vector3d axisX = new Vector3d();
				final Vector3d axisY = new Vector3d();
				// axisX lies in polygon1's plane and axisY runs along its normal, so the two are
				// perpendicular. If their lengths differ, the bend is a quarter ellipse.
				axisX.sub(polygon1.worldCenter, arcWorldCenter);
				axisY.sub(polygon2.worldCenter, arcWorldCenter);

				// Quarter arc between the two polygon centers.
				final double aStep = Math.PI / 2 / (localRoute.length - 1);
				// Ten interior points at angles i·π/22. The endpoints i = 0 and i = 11 would fall
				// on the two centers and are set exactly below.
				for (int i = 1; i < localRoute.length - 1; i++)
				{
					final Point p = new Point(arcWorldCenter);
					final double a = i * aStep;
					p.scaleAdd(Math.cos(a), axisX, p);
					p.scaleAdd(Math.sin(a), axisY, p);
					localRoute[i] = p;
				}
			}
			localRoute[0] = new Point(polygon1.worldCenter);
			localRoute[localRoute.length - 1] = new Point(polygon2.worldCenter);

			// Transform to local coordinates of polygon1.
			for (int i = 0; i < localRoute.length; i++)
			{
				polygon1.worldToPlane.transform(localRoute[i]);
			}
		}

		private Extrusion createExtrusion()
		{
			final Point[][] innerCurves = polygon1.getInnerCurves();
			final Profile profile =
					ProfileFactory.createArbitraryProfile("", null, polygon1.points, innerCurves);
			final Extrusion ext = new Extrusion();
			ext.profile.setValue(profile);
			// The route is in polygon1's plane coordinates, so the extrusion is placed with
			// planeToWorld.
			ext.route.setValue(localRoute, true);
			ext.setTransformation(polygon1.planeToWorld);
			return ext;
		}

		@Override
		public int hashCode()
		{
			// The sum is order-independent, but equals compares order. Callers always pass the
			// lower index first so that both directions match.
			return polygon1.hashCode() + polygon2.hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			final Connection other = (Connection) obj;
			return polygon1 == other.polygon1 && polygon2 == other.polygon2;
		}
	}

	/**
	 * Constructor used with DWG files.
	 *
	 * @param id DWG file internal entity's id.
	 * @param layerId DWG file internal layer's id.
	 * @param points World coordinates.
	 */
	public DwgLineData(final long id, final int count, final long layerId, final int material,
			final Point3f[] points, final int[] strips)
	{
		super(id, count, layerId, material, points, strips);
	}

	@Override
	public boolean convert(final DwgIntegration dwgIntegration)
	{
		return super.convert(dwgIntegration);
	}

	@Override
	protected GEntity createGEntity(final GEntity old)
	{
		final int nLines = numLines();
		final int nPolygons = numPolygons();
		GEntity gEntity = null;
		// The extrusion path is tried only with at least one line and 2 to 19 polygons. A null
		// result falls back to the plain conversion.
		if (nLines > 0 && nPolygons > 1 && nPolygons < 20)
		{
			// Create extrusions between polygons connected by lines.
			gEntity = createGEntityFromLinesAndPolygons();
		}
		if (gEntity == null)
		{
			if (nLines > 0)
				convertTwoPointStripsToTriangles();
			gEntity = super.createGEntity(old);
		}
		return gEntity;
	}

	private int numLines()
	{
		int result = 0;
		for (int i = 0; i < strips.length; i++)
		{
			if (strips[i] == 2)
			{
				result++;
			}
		}
		return result;
	}

	private int numPolygons()
	{
		int result = 0;
		for (int i = 0; i < strips.length; i++)
		{
			if (strips[i] > 2)
			{
				result++;
			}
		}
		return result;
	}

	/**
	 * The profile is the file polygon and the route is the extension path normal to the polygon.
	 *
	 * @see #numLines()
	 */
	private GEntity createGEntityFromLinesAndPolygons()
	{
		final ArrayList<Polygon> polygons = new ArrayList<>();
		final ArrayList<Path> paths = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < strips.length; i++)
		{
			int length = strips[i];
			if (length > 2)
			{
				if (points[start].equals(points[start + length - 1]))
					length--; // Discard the last point of non open polygons.
				// The index is taken before arcs and invalid polygons are filtered, so indices can
				// have gaps but stay in creation order.
				final Polygon polygon = new Polygon(points, start, length, polygons.size());
				if (polygon.isValid)
					if (polygon.isArc())
						paths.add(new Path(points, start, length));
					else
						polygons.add(polygon);
			}
			else if (length == 2)
			{
				paths.add(new Path(points[start], points[start + 1]));
			}
			// The offset advances by the absolute strip length, so strips that add no shape still
			// consume their points.
			start += Math.abs(strips[i]);
		}
		// Earlier non-hole polygons claim coplanar smaller ones inside them first. A polygon marked
		// as a hole neither gains holes nor is claimed twice.
		for (final Polygon polygon : polygons)
			setHolesForPolygon(polygon, polygons);
		for (Iterator<Polygon> it = polygons.iterator(); it.hasNext();)
		{
			final Polygon polygon = it.next();
			// Holes are removed so paths attach only to outer polygons. Holes appear only as inner
			// curves of their outer polygon's profile.
			if (polygon.isHole)
				it.remove();
		}

		final HashSet<Connection> connections = new HashSet<>();
		for (final Iterator<Path> it = paths.iterator(); it.hasNext();)
		{
			final Path path = it.next();

			final Polygon poly1 = getPolygonOnPlane(polygons, path, true);
			final Polygon poly2 = getPolygonOnPlane(polygons, path, false);
			// A path that starts and ends on the same polygon is left as a plain line.
			if (poly1 != null && poly2 != null && poly1 != poly2)
			{
				path.isConnected = true;
				if (poly1.index < poly2.index)
					connections.add(new Connection(poly1, poly2));
				else
					connections.add(new Connection(poly2, poly1));
			}
		}
		final ArrayList<GEntity> gEntities = new ArrayList<>();
		for (final Iterator<Connection> it = connections.iterator(); it.hasNext();)
		{
			final Connection connection = it.next();
			gEntities.add(connection.createExtrusion());
		}
		final ArrayList<Point> pointList = new ArrayList<>();
		final ArrayList<Integer> stripList = new ArrayList<>();
		for (final Iterator<Polygon> it = polygons.iterator(); it.hasNext();)
		{
			final Polygon polygon = it.next();
			polygon.getPointsAndStrips(pointList, stripList);
		}
		for (final Iterator<Path> it = paths.iterator(); it.hasNext();)
		{
			final Path path = it.next();
			path.getPointsAndStrips(pointList, stripList);
		}
		final BoundaryRepresentation brep = createBoundaryRepresentation(pointList, stripList);
		if (brep != null)
			gEntities.add(brep);

		GEntity result = null;
		// A single entity is returned unwrapped. An empty list returns null, which triggers the
		// fallback in createGEntity.
		if (gEntities.size() == 1)
			result = gEntities.iterator().next();
		else if (gEntities.size() > 1)
		{
			result = new MultiGeometry(gEntities);
		}
		return result;
	}

	private static BoundaryRepresentation createBoundaryRepresentation(
			final ArrayList<Point> pointList, final ArrayList<Integer> stripList)
	{
		if (!pointList.isEmpty())
		{
			final ArrayList<Integer> contourList = new ArrayList<>(stripList.size());
			final Integer one = new Integer(1);
			for (int i = 0; i < stripList.size(); i++)
				contourList.add(one);
			final BoundaryRepresentation lineBrep = new BoundaryRepresentation();
			lineBrep.setPolygons(pointList, stripList, contourList);
			return lineBrep;
		}
		return null;
	}

	private static Polygon getPolygonOnPlane(final ArrayList<Polygon> polygons, final Path path,
			final boolean start)
	{
		final Point point = start ? path.worldPoints[0]
				: path.worldPoints[path.worldPoints.length - 1];
		final Vector3d normal = start ? path.worldDir1 : path.worldDir2;
		for (final Iterator<Polygon> it = polygons.iterator(); it.hasNext();)
		{
			final Polygon polygon = it.next();
			// The first matching polygon in list order wins. The path's end direction must roughly
			// match the polygon normal, in either sense.
			if (polygon.isOnPlane(point, normal))
				return polygon;
		}
		return null;
	}

	private static void setHolesForPolygon(final Polygon polygon, final ArrayList<Polygon> allPolygons)
	{
		if (!polygon.isHole)
		{
			for (final Iterator<Polygon> it = allPolygons.iterator(); it.hasNext();)
			{
				final Polygon holePolygon = it.next();
				if (!holePolygon.isHole)
					if (polygon.isOnPlane(holePolygon))
						if (polygon.area * 0.99 > holePolygon.area) // Save some tolerance.
							if (polygon.contains(holePolygon))
								polygon.addHole(holePolygon);
			}
		}
	}

	private void convertTwoPointStripsToTriangles()
	{
		final ArrayList<Point3f> newPoints = new ArrayList<>(32);
		int j = 0;
		for (int i = 0; i < strips.length; i++)
		{
			if (strips[i] == 2)
			{
				// j walks the original points, while newPoints collects the output. For strips [2,
				// 4] and 6 points, the result is strips [3, 4] with 7 points.
				newPoints.add(points[j++]);
				newPoints.add(points[j++]);
				newPoints.add(points[j - 2]);

				strips[i] = 3;
			}
			else
				for (int k = 0; k < Math.abs(strips[i]); k++)
					newPoints.add(points[j++]);
		}

		points = newPoints.toArray(new Point3f[newPoints.size()]);
	}

	@Override
	public String toString()
	{
		return "DwgLineData id: " + getId() + " parent id: " + getParentId() + " nr points: "
				+ points.length;
	}
}
