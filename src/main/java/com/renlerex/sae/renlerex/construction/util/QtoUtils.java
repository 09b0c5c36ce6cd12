package com.renlerex.sae.renlerex.construction.util;

import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.FootprintInfo;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Quantity take-off utility operations.
 */
public final class QtoUtils
{
    /**
     * A flag indicating that the profile is aligned with xy-plane (Bottom, Top)
     */
    static final int PROFILE_IS_BOTTOM = 1;
    
    static final int PROFILE_IS_SIDE = 2;
	
	static final int ROUTE_UP = 3;
	
	static final int ROUTE_IN_XY = 4;

	/**
	 * This is compared against the squared distance between unit normals.
	 */
	private static final double WALL_SIDE_NORMAL_TOLERANCE = 0.518;
	private static final double UPRIGHT_FACE_TOLERANCE = 0.0001;

    private QtoUtils()
    {
    }

    // Openings

    public static double getVoidsArea(SEntity entity)
    {
        double result = 0;

        ImmutableArea area = LayoutPlugin.getArea(entity);
        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        ArrayList<Point[]> holes = new ArrayList<Point[]>();
        // Only the holes of the layout area count, and the outer polygons are ignored.
        LayoutPlugin.areaToPolygons(area, polygons, holes);
        for (Point[] hole : holes)
            result += GeomUtils2D.polygonArea(hole);

        result = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(result);
        return result;
    }

    public static double getVoidsPerimeter(SEntity entity)
    {
        double result = 0;

        ImmutableArea area = LayoutPlugin.getArea(entity);
        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        ArrayList<Point[]> holes = new ArrayList<Point[]>();
        LayoutPlugin.areaToPolygons(area, polygons, holes);
        for (Point[] hole : holes)
            result += GeomUtils2D.perimeter(hole);

        return result;
    }

    public static double getVolume(SEntity entity)
    {
        double volume = 0;

        GEntity gentity = getGeometry(entity);
        if (gentity != null)
        {
            volume = GeomUtils.getVolume(entity);
            // Upper limit: the footprint extruded over the full height.
            double verticalExtrusionVol = getBottomArea(entity)
                * getHeight(entity) * 0.001;
            // The cap applies only when the bound is positive, so an entity with no footprint or
            // zero height keeps its computed volume.
            if (volume > verticalExtrusionVol && verticalExtrusionVol > 0.0)
                volume = verticalExtrusionVol;
        } else
        {
            // Without geometry, the volume is the recursive sum over decomposed parts, and 0 when
            // there are none.
            SortedSet decomposes = entity.getRelated(SDecomposes.class);
            if (!decomposes.isEmpty())
            {
                Iterator iter = decomposes.iterator();
                while (iter.hasNext())
                {
                    SEntity component = (SEntity) iter.next();
                    volume += getVolume(component);
                }
                return volume;
            }
        }
        return volume;
    }

    /**
     * Returns the area of the footprint (holes are taken into account).
     */
    public static double getBottomArea(SEntity entity)
    {
        Area area = LayoutPlugin.getArea(entity);
        return LayoutPlugin.getArea(area);
    }

    /**
     * Returns the area of the footprint (holes are not taken into account).
     */
    public static double getBottomAreaWithoutHoles(SEntity entity)
    {
        Area area = LayoutPlugin.getAreaCopy(entity);
        return LayoutPlugin.getArea(area);
    }

    // Slabs & Roofs

	/**
	 * Computes the area of the roof from the Extrusion that forms the geometry
	 * of the roof by computing the area of the 2D profile outer curve.
	 *
	 * <p>
	 * If the roof doesn't have geometry, or it does, but it is not an
	 * extrusion, the function behaves the same as {@link #getBottomArea(SEntity)}.
	 *
	 * @param roof - The Roof in question.
	 * @return The area of the roof according to the description above.
	 */
	public static double getArea (SRoof roof)
	{
		GEntity gentity = getGeometry(roof);
		if (gentity instanceof Extrusion)
		{
			Extrusion ext = (Extrusion) gentity;
			// Only the outer curve counts, so inner loops of the profile are not subtracted.
			Point[] pts = ext.profile.getOuterCurve();
			double area = GeomUtils2D.polygonArea(pts);
			return AreaUnitType.SQUARE_MILLIMETER.getInternalValue(area);
		}
		return getBottomArea(roof);
	}

	/**
	 * Computes the perimeter of the roof.<br>
	 *
	 * For Roofs with <em>Extrusion</em> geometry, gives the length of the
	 * extruded profile outer curve. For other geometry the footprint is used,
	 * and for decomposed roofs without geometry the lengths of the polygons of
	 * the roof area are summed.
	 *
	 * @param roof - The roof to get the perimeter from.
	 * @return The perimeter of the roof footprint.
	 */
	public static double getPerimeter (SRoof roof)
	{
		double perimeter = 0.0f;
		GEntity gentity = getGeometry(roof);
		if (gentity != null)
		{
			// Type checking.
			if (gentity instanceof Extrusion)
			{
				// Outer curve of profile.
				Extrusion ext = (Extrusion) gentity;
				Point[] pts = ext.profile.getOuterCurve();
				perimeter = getPolylineLength(pts);
			} else
			{
				// Shape (connected).
				Point[] pts = LayoutPlugin.getFootprint(roof);
				perimeter = getPolylineLength(pts);
			}
		} else
		{
			SortedSet decomposes = roof.getRelated(SDecomposes.class);
			if (!decomposes.isEmpty())
			{
				// Go through individual areas.
				final Area area = LayoutPlugin.getArea(roof);
				// TODO: This ignores holes. Should we compute perimeter of
				// holes?
				final ArrayList<Point[]> polygons = new ArrayList<Point[]>();
				// Null holes means only outer polygons are returned.
				LayoutPlugin.areaToPolygons(area, polygons, null);

				for (final Iterator iter = polygons.iterator(); iter.hasNext();)
				{
					Point[] pts = (Point[]) iter.next();
					perimeter += getPolylineLength(pts);
				}
			}
		}
		return perimeter;
	}

	public static double getThicknessFromMaterial(ObjectProperty materialProperty) {
		double thickness = 0;
		List materialList = (List)materialProperty.getValue();
		if (materialList != null) {
			final Iterator materialIter = materialList.iterator();
			while (materialIter.hasNext())
			{
				final SMaterial material = (SMaterial) materialIter.next();
				thickness += material.thickness.getDoubleValue();
			}
		}
		return thickness;
	}

	public static double getStraightWallThickness(SWall wall)
	{
		double result = 0.0;

		Point3d[] baseline = wall.baseline.isValue()
			? wall.baseline.getPointListValue(wall.getGlobalTransformation())
			: null;
		double[] dim = getRectangularWallLengthAndThickness(wall, baseline);
		if (dim != null)
		{
			result = dim[1];
		} else
		{
			Point[] fp = LayoutPlugin.getFootprint(wall);
			if (fp.length == 0)
				return 0;
			// Consider the shorter side of the bounding box as a starting
			// point
			Point[] mbb = GeomUtils.minimumAreaBoundingBox2d(fp);
			Point[] shorterSegment = RotatingCalipers.getShorterBoundingBoxSegment(mbb);
			Vector3d shorterDir = new Vector3d();
			shorterDir.sub(shorterSegment[1], shorterSegment[0]);
			double shorterLength = shorterSegment[0].distance(shorterSegment[1]);
			shorterDir.scale(1/shorterLength);
			
			// Initialize and sort the footprint segments
			Segment2D[] fpSegments = new Segment2D[fp.length-1];
			for (int i=0; i<fpSegments.length; i++)
				fpSegments[i] = new Segment2D(fp[i], fp[i+1], shorterDir);
			Arrays.sort(fpSegments, new Segment2DComparator());
			
			Vector3d ray = new Vector3d();
			Point intersection1 = new Point();
			Point intersection2 = new Point();
			Point rayPoint1 = new Point();
			Point rayPoint2 = new Point();
			// The winning pair has the smallest sum of squared dots, meaning both faces run
			// closest to the wall length. For example, dots 0.02 and 0.03 give 0.0013.
			double smallestDotSum = Double.MAX_VALUE;
			// Loop through the segments
			for (int i=0; i<fpSegments.length; i++)
			{
				Segment2D current1 = fpSegments[i];
				// Skip segments that are computationally ill-behaving 
				if ( (current1.length < 1) )
					continue;
				intersection1.interpolate(current1.p0, current1.p1, 0.5); // Point in the middle of the segment
				// Construct a ray perpendicular to the segment
				double scale = 10000 / current1.length;
				ray.x = scale * ( current1.p1.y - current1.p0.y);
				ray.y = scale * (-current1.p1.x + current1.p0.x);
				rayPoint1.add(intersection1, ray);
				rayPoint2.sub(intersection1, ray);
				
				// Check intersection with other segments
				Segment2D intersected = null;
				// Only segments later in sort order are tried, so each pair is tested once, from
				// its better-aligned side.
				for (int j=i+1; j<fpSegments.length; j++)
				{
					Segment2D current2 = fpSegments[j];
					// Skip segments that are computationally ill-behaving 
					if ( (current2.length < 1) )
						continue;
					double dotSum = current1.dot * current1.dot + current2.dot * current2.dot;
					// The intersection test is skipped for pairs that could not beat the best pair
					// found so far.
					if ( (dotSum < smallestDotSum) )
					{
						// On a hit, intersection2 receives the hit point, and the distance below
						// is measured to it.
						char intersectionType = GeomUtils.segmentSegmentIntersection2d(rayPoint1, rayPoint2, current2.p0, current2.p1, intersection2);
						if (intersectionType != 'n')
						{
							intersected = current2;
							break;
						}
					}
				}
				
				// Check if the intersected segment has any smaller sum of squares of dot products than the ones acquired before.
				if (intersected == null)
					continue;
				double dotSum = current1.dot * current1.dot + intersected.dot * intersected.dot;
				if (dotSum < smallestDotSum)
				{
					double distance = intersection1.distance(intersection2);
					// Hits within 1 of the midpoint are rejected, so touching or coincident faces
					// never count as thickness.
					if (distance > 1)
					{
						result = distance;
						smallestDotSum = dotSum;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A footprint edge with its length and the absolute cosine of its angle to a reference unit
	 * vector. A dot of 0 means the edge is perpendicular to the reference, and 1 means it is
	 * parallel.
	 */
	private static class Segment2D {
		private static final Vector3d direction = new Vector3d();
		
		private final Point p0;
		private final Point p1;
		private final double length;
		private final double dot;
		
		/**
		 * @param p0 start point
		 * @param p1 end point
		 * @param v unit direction vector the segment direction is compared against
		 */
		private Segment2D (Point p0, Point p1, Vector3d v)
		{
			this.p0 = p0;
			this.p1 = p1;
			this.length = p0.distance(p1);
			// Direction is one static scratch vector shared by every instance, so the lock keeps
			// concurrent constructions from overwriting it between the subtract and the dot
			// product.
			synchronized (direction)
			{
				direction.sub(p1, p0);
				direction.scale(1/length);
				this.dot = Math.abs(v.x*direction.x + v.y*direction.y);
			}
		}
	}
	
	/**
	 * Orders by dot ascending, so edges most perpendicular to the reference come first. Dots
	 * within 0.001 of each other count as equal and are then ordered longest first.
	 */
	private static class Segment2DComparator implements Comparator {

		public int compare (Object o1, Object o2)
		{
			Segment2D s1 = (Segment2D) o1;
			Segment2D s2 = (Segment2D) o2;
			if (Math.abs(s1.dot-s2.dot) < 0.001)
				return s1.length == s2.length ? 0 : s1.length > s2.length  ? -1 : 1;
			else
				return s1.dot == s2.dot ? 0 : s1.dot < s2.dot ? -1 : 1;
		}
		
	}
	
	/** @deprecated use  {@link #getVerticalThickness(SEntity slab)} instead. */
	@Deprecated
	public static double getThickness(SRoof roof)
	{
		return getVerticalThickness(roof);
	}

	/** @deprecated use  {@link #getVerticalThickness(SEntity slab)} instead. */
	@Deprecated
	public static double getThickness(SSlab slab)
	{
		return getVerticalThickness(slab);
	}

	public static double getVerticalThickness(SEntity slab)
	{
		GEntity gentity = getGeometry(slab);
		if (gentity == null)
		{
			SortedSet<SEntity> decomposes = slab.getRelated(SDecomposes.class, true, SEntity.class);
			if (decomposes.isEmpty())
				return 0.0;
			else
			{
				// in this case the slab element is decomposed into layers.

				// collect a height for the slab as the sum of layer heights.
				// collect a maximum height of the layers.
				double max = -Double.MAX_VALUE;
				double sum = 0;

				for (SEntity component : decomposes)
				{
					double thickness = getVerticalThickness(component);
					max = Math.max(max, thickness);
					sum += thickness;
				}

				// check whether the sum of layer heights is approx. equal to
				// the actual height of the slab. This would approve that
				// the layers are all stacked vertically in correct order.
				double diff = getTopElevation(slab, true) - getBottomElevation(slab, true);

				// The layer sum is used only when it matches the elevation span within 0.1. For
				// example, layers of 200 and 50 in a 250 span give 250. Two side-by-side layers of
				// 200 in a 200 span give 400, which fails, so 200 is returned.
				if (Math.abs(diff - sum) < 0.1)
					return sum;
				else
					return max;
			}
		} else if (gentity instanceof Extrusion)
		{
			TransformationMatrix global = slab.getGlobalTransformation();
			Extrusion e = (Extrusion) gentity;
			Point[] route = e.route.getOuterCurve();
			// GeomUtils.transform below writes into the points, so this copy keeps the extrusion's
			// own route untouched.
			route = GeomUtils.deepCopy(route);
			
			// Extrusion exists but erroneous
			if (route.length < 2)
				return 0;
			else if (route.length == 2) {
				
				// Get the thickness corresponding to the extrusion direction and two other ones ...
				double[] thickness = new double[3];
				
				// ... that's the one
				thickness[0] = route[0].distance(route[1]);
				// Routes shorter than 1 are returned as they are, without comparing against the
				// profile.
				if (thickness[0] < 1)
					return thickness[0];

				// ... and these are the two others
				Point[] profile = e.profile.getOuterCurve();
				Point[] bb = GeomUtils.minimumAreaBoundingBox2d(profile);
				thickness[1] = GeomUtils2D.length(bb[0], bb[1]);
				thickness[2] = GeomUtils2D.length(bb[1], bb[2]);
				
				// Pick the candidate most aligned with the z-axis
				double[] dots = new double[3];
				Vector3d zAxis = new Vector3d(0,0,1);
				
				GeomUtils.transform(route, global);
				GeomUtils.transform(bb, global);
				Vector3d tmp = new Vector3d();
				tmp.sub(route[0], route[1]);
				tmp.normalize();
				dots[0] = Math.abs(tmp.dot(zAxis));
				tmp.sub(bb[0], bb[1]);
				tmp.normalize();
				dots[1] = Math.abs(tmp.dot(zAxis));
				tmp.sub(bb[1], bb[2]);
				tmp.normalize();
				dots[2] = Math.abs(tmp.dot(zAxis));
				
				// Each candidate is the route or one of the two profile box sides. The one whose
				// global direction has the largest absolute z wins, and ties keep the earlier one.
				for (int i=1; i<3; i++) {
					if (dots[i] > dots[0]) {
						dots[0] = dots[i];
						thickness[0] = thickness[i];
					}
				}
				return thickness[0];
			}
		}

		// Get elevation bounds.
		
		// This algorithm biases the slope tangent of the ray towards the
		// normal vector of biggest polygon in the slab.
		// The rationale is that the slab from the user point of view is
		// composed mainly by its biggest polygon, so the calculation is
		// connected to the visual representation of the slab.
		
		double zMax = 0.5; // 0.5 corresponds to 60 degrees from xy-plane.
		double areaMax = 0;
		Point3d p0 = new Point3d();
		Point3d p1 = new Point3d();
		Point3d p2 = new Point3d();
		Point3d rayStart = new Point3d();
		Vector3d normal = new Vector3d();
		Vector3d rayDir = new Vector3d();
		SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
		TriangleIterator iter = sm.getTriangleIterator(slab);
		while (iter.hasNext())
		{
			iter.next(p0, p1, p2);
			GeomUtils.triangleCrossProduct(p0, p1, p2, normal);
			double lengthSqr = normal.lengthSquared();
			// The cross product length is twice the triangle area, so only triangles with an area
			// above 50 vote.
			if (lengthSqr > 100 * 100)
			{
				normal.scale(1.0 / Math.sqrt(lengthSqr));
				// Normals are flipped upward, so z ranges from 0 to 1 and slopes compare
				// regardless of winding.
				if (normal.z < 0.0)
					normal.negate();

				// check normal is ok and has biggest area.
				if (lengthSqr > areaMax)
				{
					areaMax = lengthSqr;
					zMax = normal.z;
					rayStart.add(p0, p1);
					rayStart.add(p2);
					rayStart.scale(1.0 / 3.0);

					rayDir.set(normal);
				}
			}
		}

		// With no voting triangle, zMax stays at 0.5 and the bounding box is used. Ray casting
		// needs the biggest face to slope less than about 57 degrees from the xy-plane.
		if (zMax > 0.55)
		{
			// Nearly flat faces are snapped to an exactly vertical ray.
			if (zMax > 0.999)
				rayDir.set(0.0, 0.0, 1.0);

			// shoot ray from slab to obtain all intersection points. Then get
			// slab depth.
			rayStart.scaleAdd(-100000.0, rayDir, rayStart);
			Point3d result = new Point3d();
			double minSqr = Double.MAX_VALUE;
			double maxSqr = 0.0;
			TriangleIterator iter1 = sm.getTriangleIterator(slab);
			while (iter1.hasNext())
			{
				iter1.next(p0, p1, p2);
				char type = GeomUtils.rayTriangleIntersection(rayStart, rayDir, p0, p1, p2, result, true);
				if (type == 'i')
				{
					double dist = rayStart.distanceSquared(result);
					minSqr = Math.min(minSqr, dist);
					maxSqr = Math.max(maxSqr, dist);
				}
			}

			// This is the span between the nearest and farthest hits along the ray, which follows
			// the face normal rather than the z-axis on sloped slabs. With no hits, minSqr stays
			// at Double.MAX_VALUE and the value is negative. With one hit it is 0. Both cases fall
			// through to the bounding box.
			double thickness = Math.sqrt(maxSqr) - Math.sqrt(minSqr);
			if (thickness > 0.01)
				return thickness;
		}

		// When all else fails use the bounding box. Note that this does not
		// work in all cases. For instance, if the slab is sloped (shaped like
		// a tent).
		Point3d lower = new Point3d();
		Point3d upper = new Point3d();
		ModelSearchTreePlugin.getInstance().getBounds(slab, lower, upper);
		// contrary to the behaviour of getStoreyElevation and
		// getBottomElevation we shall not take the elevation into account.
		return upper.z - lower.z;
	}

	/**
	 * Returns the length of the perimeter of the entity. For decomposed
	 * entities the perimeters of the polygons of the entity area are summed.
	 * Otherwise the perimeter of the footprint is used.
	 */
	public static double getPerimeter(SEntity entity)
	{
		double perimeter = 0.0f;

		if (!entity.getRelated(SDecomposes.class).isEmpty())
		{
			// Get individual areas.
			final Area area = LayoutPlugin.getArea(entity);
			final ArrayList<Point[]> polygons = new ArrayList<Point[]>();
			// Null holes means hole perimeters are not added.
			LayoutPlugin.areaToPolygons(area, polygons, null);
			for (Point[] polygon : polygons)
				perimeter += GeomUtils2D.perimeter(polygon);
			return perimeter;
		}
		Point[] fp = LayoutPlugin.getFootprint(entity);
		perimeter = GeomUtils2D.perimeter(fp);
		return perimeter;
	}

    // Elevations

	public static double getStoreyElevation(SEntity component)
	{
		// Only the first containing storey is used. Without one, the containing space's storey
		// elevation applies, and without either, 0.
		SortedSet set = component.getRelated(SContains.class, false, SBuildingStorey.class);
		double elevation = 0;

		if (!set.isEmpty())
		{
			// must be a single parent so in sorted set get the first.
			SBuildingStorey storey = (SBuildingStorey) set.first();
			elevation = getBottomElevation(storey, false);
		} else
		{
			// use the storey elevation from associated space.
			SortedSet referenced = component.getRelated(SContains.class, false, SSpace.class);
			if (!referenced.isEmpty())
				elevation = getStoreyElevation((SEntity) referenced.first());
		}
		return elevation;
	}

	/**
	 * Returns the elevation of top of the bounding box of the entity.
	 * Note that the true top elevation may be different, for example if an
	 * extrusion is tilted.
	 *
	 * @param entity The IFC entity.
	 * @param relativeToStorey The flag indicating that elevation should be
	 *            relative to the storey elevation.
	 * @return The elevation calculated by using the utility functions.
	 */
	public static double getTopElevation(SEntity entity, boolean relativeToStorey)
	{
		if (entity instanceof SBuildingStorey)
		{
			SBuildingStorey storey = (SBuildingStorey) entity;
			return getBottomElevation(storey, relativeToStorey) + storey.height.getDoubleValue();
		}

		double parentElevation = 0.0;
		double elevation = 0.0;

		if (relativeToStorey)
		{
			// An opening's top is measured from the absolute bottom of the element it voids, not
			// from the storey.
			if (entity instanceof SOpening)
			{
				SortedSet related = entity.getRelated(SVoids.class, true, SEntity.class);
				if (!related.isEmpty())
					parentElevation = getBottomElevation((SEntity) related.first(), false);
			} else
				parentElevation = getStoreyElevation(entity);

		}

		Point3d point = new Point3d();
		ModelSearchTreePlugin.getInstance().getBounds(entity, null, point);
		elevation = point.z;

		return elevation - parentElevation;
	}

	/**
	 * Absolute elevation of bottom of the bounding box of the entity. Note
	 * that the true bottom elevation may be different, for example if an
	 * extrusion is tilted.
	 *
	 * @param entity The IFC entity.
	 * @param relativeToStorey The flag indicating that elevation should be
	 *            relative to the storey elevation.
	 * @return The elevation calculated by using the utility functions.
	 */
	public static double getBottomElevation(SEntity entity, boolean relativeToStorey)
	{
		double parentElevation = 0.0;
		double elevation = 0.0;

		if (entity instanceof SBuilding)
		{
			SBuilding building = (SBuilding) entity;

			CoordinateSystem coordinateSystem = building.getCoordinateSystem();
			if (coordinateSystem != null)
			{
				TransformationMatrix globalTransformation = coordinateSystem.getGlobalTransformation();

				Point3d point = new Point3d();
				// Transforming the origin gives the building origin's global position.
				globalTransformation.transform(point);
				elevation = point.z;
			}
		} else if (entity instanceof SBuildingStorey)
		{
			SBuildingStorey storey = (SBuildingStorey) entity;
			elevation = storey.bottomElevation.getDoubleValue();

			// The absolute storey elevation adds its building's origin elevation.
			if (!relativeToStorey)
			{
				final SProduct container = storey.getContainer();
				if (container instanceof SBuilding)
					parentElevation = getBottomElevation(container, relativeToStorey);
			}
		} else
		{
			// The storey elevation is negated here because it is added at the end.
			if (relativeToStorey)
				parentElevation = -getStoreyElevation(entity);

			Point3d point = new Point3d();
			ModelSearchTreePlugin.getInstance().getBounds(entity, point, null);
			elevation = point.z;
		}

		return elevation + parentElevation;
	}

	/**
	 * Returns {length, thickness}, or null when the wall does not pass as a rectangle. A baseline
	 * with more than two points always gives null.
	 */
	private static double[] getRectangularWallLengthAndThickness(SWall wall, Point3d[] baseline) {
		double[] dim = null;
		if ((baseline == null) || (baseline.length < 2)) {
			Point[] fp = LayoutPlugin.getFootprint(wall);
			if (fp.length < 3)
				return null;
			Point[] mbb = GeomUtils.minimumAreaBoundingBox2d(fp);
			Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment(mbb);
			Point[] shorter = RotatingCalipers.getShorterBoundingBoxSegment(mbb);
			double longerLength = longer[0].distance(longer[1]);
			double shorterLength = shorter[0].distance(shorter[1]);
			// This branch needs thickness under 0.1 of the length and a footprint filling over 95%
			// of its box. For example, a 5000 x 200 footprint of area 1000000 gives a ratio of
			// 0.04 and a fill of 1.0, so it is accepted.
			if ( (shorterLength > 0.1) && (shorterLength / longerLength < 0.15) && ( (GeomUtils2D.polygonArea(fp) / (shorterLength * longerLength)) > 0.95)) {
				dim = new double[] { longerLength, shorterLength };
			} else if ((shorterLength < 0.1) && (longerLength>10) ) {
				dim = new double[] { longerLength, shorterLength };
			}
		} else if (baseline.length == 2) {
			Point[] fp = LayoutPlugin.getFootprint(wall);
			if (fp.length < 3)
				return null;
			double length = getPolylineLength(baseline);
			double thickness = 0;

			Point[] mbb = RotatingCalipers.minimumAreaBoundingBox2D(fp);
			Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment(mbb);
			Point[] shorter = RotatingCalipers.getShorterBoundingBoxSegment(mbb);

			double longerLength = longer[0].distance(longer[1]);
			double shorterLength = shorter[0].distance(shorter[1]);
			// The longer box side counts as the length when it matches the baseline within 1.
			if (Math.abs(longerLength - length) < 1.0) {
				dim = new double[] { length, shorterLength };
			} else {
				// Pick the bounding box side best aligned with the baseline.
				Vector3d baselineDir = new Vector3d(baseline[1]);
				baselineDir.sub(baseline[0]);
				baselineDir.normalize();
				Vector3d bbDir = new Vector3d(longer[1]);
				bbDir.sub(longer[0]);
				bbDir.normalize();
				Vector3d cross = new Vector3d();
				cross.cross(baselineDir, bbDir);
				// For unit vectors, the squared cross length is sin squared of the angle between
				// them: 0 when parallel, 1 when perpendicular.
				double longerAlignment = cross.lengthSquared();
				bbDir.sub(shorter[1], shorter[0]);
				bbDir.normalize();
				cross.cross(baselineDir, bbDir);
				double shorterAlignment = cross.lengthSquared();

				// The box side nearer parallel to the baseline caps the length, and the other side
				// is the thickness.
				if (longerAlignment < shorterAlignment) {
					length = Math.min(length, longerLength);
					thickness = shorterLength;
				} else {
					length = Math.min(length, shorterLength);
					thickness = longerLength;
				}
				dim = new double[] { length, thickness };
			}
		}
		return dim;
	}

	/**
	 * Returns the length of the baseline (as defined by SAE SWall) or if no
	 * baseline is given then length is computed from the shape.
	 */
	public static double getLenght(SWall wall)
	{
		double length = 0;
		Point3d[] baseline;
		baseline = wall.baseline.getValue() != null
			? wall.baseline.getPointListValue(wall.getGlobalTransformation())
			: null;
		double[] dim = getRectangularWallLengthAndThickness(wall, baseline);
		if (dim != null)
			length = dim[0];
		else
		{
			if (baseline == null)
				baseline = getBaseline(wall);
			length = getPolylineLength(baseline);
		}
		return length;
	}

	private static Point3d[] getBaseline(SWall wall) {
		PolygonBrep pb = GeomUtils.createPolygonBrep(wall);
		Point3d lower = new Point3d();
		Point3d upper = new Point3d();
		pb.getBoundingBox().getLower(lower);
		pb.getBoundingBox().getUpper(upper);
		double zCenter = lower.z + (upper.z - lower.z) / 2.0;
		double zLow = lower.z + 50;
		double zHigh = upper.z - 50;

		Point[] box = GeomUtils.minimumAreaBoundingBox2d(LayoutPlugin.getFootprint(wall));

		double side1 = box[0].distance(box[1]);
		double side2 = box[1].distance(box[2]);

		// create two rays to find intersection points.
		Point3d p1 = null;
		Point3d p2 = null;
		Point3d p3 = null;
		Point3d p4 = null;
		if (side1 > side2) {
			p1 = box[0];
			p2 = box[1];
			p3 = box[1];
			p4 = box[2];
		} else {
			p1 = box[1];
			p2 = box[2];
			p3 = box[0];
			p4 = box[1];
		}
		Vector3d dir1 = new Vector3d();
		Vector3d dir2 = new Vector3d();
		dir1.sub(p2, p1);
		dir2.sub(p4, p3);
		double dirLen = dir1.length();
		dir1.normalize();
		dir2.normalize();
		dir2.negate();

		// The longer side is sampled in 15 equal steps. A step under 0.01 returns a two-point
		// baseline of the same point, whose length is 0.
		double res = 15.0;
		double dIncr = dirLen / res;

		if (dIncr < 0.01)
			return new Point3d[] { new Point3d(p1), new Point3d(p1) };

		Point3d beamPos = new Point3d(p1);
		Point3d beamEnd = new Point3d();
		Vector3d beamDir = new Vector3d();
		Vector3d direction = new Vector3d();

		ArrayList npts = new ArrayList();
		// For example, a 3000-long side gives dIncr 200. Samples then fall at 10, 210, ..., 3010,
		// 16 in total.
		for (double curLen = 10; curLen < (dirLen + 11); curLen += dIncr) {
			// set start point for the beam
			beamPos.set(p1);
			direction.set(dir1);
			direction.scale(curLen);
			beamPos.add(direction);

			// set end point for the beam
			beamDir.set(dir2);
			// The beam runs from 100000 before to 100000 past the sample point along the shorter
			// side, so it crosses the whole wall.
			beamDir.scale(-100000);
			beamEnd.set(beamPos);
			beamEnd.add(beamDir);
			beamDir.negate();
			beamPos.add(beamDir);

			// go through all faces of the brep and find intersection points.
			// Add the center of their bounding box to the new path.

			pb.resetIter();
			int numPolys = pb.getNumberOfPolygons();

			Point3d result = new Point3d();
			boolean found = false;
			ArrayList cpts = new ArrayList();
			for (int i = 0; i < numPolys && !found; i++) {
				Point3d[] pol = pb.getPolygon();
				Vector3d n = pb.getNormal();

				// The beam is tried at mid-height first, then 50 above the bottom, then 50 below
				// the top. Codes 'o' and 'd', or a NaN result, count as no hit.
				beamPos.z = zCenter;
				beamEnd.z = zCenter;
				char code = GeomUtils.segmentPolygonIntersect3d(beamPos, beamEnd, pol, n, result);
				if (code == 'o' || code == 'd' || Double.isNaN(result.x)) {
					beamPos.z = zLow;
					beamEnd.z = zLow;
					code = GeomUtils.segmentPolygonIntersect3d(beamPos, beamEnd, pol, n, result);
					if (code == 'o' || code == 'd' || Double.isNaN(result.x)) {
						beamPos.z = zHigh;
						beamEnd.z = zHigh;
						code = GeomUtils.segmentPolygonIntersect3d(beamPos, beamEnd, pol, n, result);
						if (code == 'o' || code == 'd' || Double.isNaN(result.x)) {
							// ignore
						} else
							cpts.add(new Point3d(result));
					} else
						cpts.add(new Point3d(result));
				} else
					cpts.add(new Point3d(result));
				pb.advance();
			}

			Point3d[] ipts = (Point3d[]) cpts.toArray(new Point3d[cpts.size()]);
			// At least two hits are needed. The centre of their box, flattened to z = 0, becomes
			// the next baseline point.
			if (ipts.length > 1) {
				GeomUtils.getBoundingBox(ipts, lower, upper);
				Point3d center = new Point3d(upper);
				center.sub(lower);
				center.scale(0.5);
				center.add(lower);
				center.z = 0.0;
				npts.add(center);
			}
		}

		return (Point3d[]) npts.toArray(new Point3d[npts.size()]);
	}

	/**
	 * Returns the area of the wall computed from its volume and thickness
	 * attributes as volume / thickness, or 0 if the volume is not positive.
	 *
	 * @param wall wall to be measured.
	 * @see #getVolume(SEntity)
	 */
	public static double getArea(SWall wall)
	{
		// use value from volume attribute.
		double volume = wall.volume.getDoubleValue();
		if (volume > 0)
		{
			// For example, volume 2.4 and thickness 200 give 12.
			double area = wall.volume.getDoubleValue() / wall.thickness.getDoubleValue() * 1000;
			return area;
		} else
			return 0.0;
	}

	/**
	 * Computes footprint area of any entity, and returns the value converted
	 * from square millimetres to internal <code>AreaUnitType</code> units.
	 *
	 * @param component the component from which the area will be calculated.
	 * @return The computed area in internal <code>AreaUnitType</code> units.
	 */
	public static double getArea(IComponent component)
	{
		Point[] footPrint = LayoutPlugin.getFootprint(component);
		double areaMM2 = GeomUtils2D.polygonArea(footPrint);
		return AreaUnitType.SQUARE_MILLIMETER.getInternalValue(areaMM2);
	}

	/**
	 * Returns the length of the route of the extrusion ( if used for entity
	 * creation ). If the geometry is not an extrusion the height is returned,
	 * and if the entity has no geometry 0 is returned.
	 *
	 * @param entity The entity to length query.
	 * @return The length.
	 * @see #getGlobalHeight(SEntity)
	 */
	public static double getLength(SEntity entity)
	{
		final GEntity gentity = getGeometry(entity);
		if (gentity == null)
			return 0;
		else if (gentity instanceof Extrusion)
		{
			final Extrusion ext = (Extrusion) gentity;
			final TransformationMatrix transformation = entity.getGeometry().getTransformation();
			// The route is taken in the entity geometry's own transformation.
			Point3d[] route = ext.route.getPointListValue(transformation);
			return getPolylineLength(route);
		} else
			return getGlobalHeight(entity);
	}

	/**
	 * Returns the width of the <code>Profile</code>.
	 * <p>
	 * In the case where the entitys profile has not been resolved, the shape
	 * is used as complementary resource.
	 *
	 * @param entity The entity to width query.
	 * @return The width value in millimetres.
	 * @see Profile#getWidth()
	 */
	public static double getProfileWidth(SEntity entity)
	{
		double width = 0;
		Extrusion ext = GeomUtils.getGeometry(entity, Extrusion.class);
		if (ext != null)
		{
			final Profile profile = ext.profile.getProfile();
			return profile != null ? profile.getWidth() : 0;
		} else
		{
			// In the case where no profile definition is found, the footprint
			// is used instead.
			final Point[] fp = LayoutPlugin.getFootprint(entity);
			// The width is the shorter side of the footprint's minimum-area box.
			final Point[] pts = RotatingCalipers.minimumAreaBoundingBox2D(fp);
			final Point[] s = RotatingCalipers.getShorterBoundingBoxSegment(pts);
			width = s[0].distance(s[1]);
		}
		return width;
	}

	/**
	 * Returns the height of the <code>Profile</code>.
	 * <p>
	 * In the case when the shape is used, the height is taken from the
	 * longer side of the footprint bounding box.
	 *
	 * @param entity The entity to height query.
	 * @return The height value in millimetres.
	 * @see Profile#getHeight()
	 */
	public static double getProfileHeight(SEntity entity)
	{
		double height = 0;
		Extrusion ext = GeomUtils.getGeometry(entity, Extrusion.class);
		if (ext != null)
		{
			final Profile profile = ext.profile.getProfile();
			return profile != null ? profile.getHeight() : 0;
		} else
		{
			// In cases like entity without an implemented profile the
			// footprint
			// is what seems defines the height.
			final Point[] fp = LayoutPlugin.getFootprint(entity);
			final Point[] pts = RotatingCalipers.minimumAreaBoundingBox2D(fp);
			// The longer side is approximately the height of the profile.
			final Point[] s = RotatingCalipers.getLongerBoundingBoxSegment(pts);
			height = s[0].distance(s[1]);
		}
		return height;
	}

	/**
	 * Computes the globally defined height of the bounding box of the entity.
	 *
	 * @param sentity entity to measure.
	 * @return height.
	 * @see #getHeight(SEntity)
	 */
	private static double getGlobalHeight(SEntity sentity)
	{
		return getHeight(sentity);
	}

	public static double getHeight(SEntity sentity)
	{
		double height = 0;
		// When the entity does not have the IfcShape representation then the
		// individual decomposed pieces need to be checked to get the real
		// height of the component.
		Collection components = null;
		GEntity gentity = getGeometry(sentity);
		if (gentity == null)
			components = sentity.getRelated(SDecomposes.class);
		else
		{
			components = new ArrayList(1);
			components.add(sentity);
		}
		if (!components.isEmpty())
		{
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			Point3d lower = new Point3d(); // Reuse.
			Point3d upper = new Point3d(); // Reuse.
			for (Iterator iter = components.iterator(); iter.hasNext();)
			{
				final SEntity component = (SEntity) iter.next();
				Java3dPlugin.getInstance().getSceneModel().getBounds(component, lower, upper);
				min = Math.min(lower.z, min);
				max = Math.max(upper.z, max);
			}
			// Components with no valid bounds leave min above max, and the height is then 0.
			height = max > min ? max - min : 0;
		}
		return height;
	}

	/**
	 *
	 * @param opening
	 * @return The width.
	 * @deprecated Use getProfileWidth or getLength or getHeight
	 */
	@Deprecated
	public static double getWidth(SOpening opening)
	{
		return opening.width.getDoubleValue();
	}

	public static double getHeight(SOpening opening)
	{
		return getGlobalHeight(opening);
	}

	/** Sums the lengths of the segments of the polyline. */
	private static double getPolylineLength(Tuple3d[] poly)
	{
		if ((poly != null) && (poly.length >= 2))
		{
			double l = 0;
			for (int i = 0; i < poly.length - 1; i++)
			{
				l += GeomUtils.distance(poly[i], poly[i + 1]);
			}
			return l;
		}
		return 0;
	}

	// Returns the geometry of the entity, resolving mapped geometry to its
	// source.

	public static GEntity getGeometry(SEntity entity)
	{
		GEntity gent = entity.getGeometry();
		// Mapped geometry is replaced by its source, so callers can test for Extrusion directly.
		if (gent instanceof MappedGeometry)
			gent = ((MappedGeometry) gent).getSource();
		return gent;
	}

	/**
	 * Checks whether the wall (which is composed of arbitrary number of polygons) is relatively 
	 * vertical relative to the global vertical axis (Z).
	 * <p>
	 * This test is used for checking whether a given wall is used as a wall or a non-vertical member (such as a roof, 
	 * which may be incidentally of IfcWall class).
	 * @param wall - Wall (or a component of the wall) to check
	 * @param wallVolume - Volume of the wall.
	 * @param wallHeight -  Globally defined height (Z-length) of the wall.  
	 * @return True if it seems likely that this wall is vertical from its purpose. False otherwise.
	 */	
	public static boolean wallIsUpright(final SWall wall, final double wallVolume, final double wallHeight) {
		// Test 0: Approximate area + comparison to volume (layouts work a lot better than PolygonBreps, therefore their convex area may be used as an initial test)
		// Potential problems may arise if the convex area is, say, the two ends of a letter 'C', but as the wall is unit thick, this probably rarely occurs
		final FootprintInfo fpInfo = FootprintInfo.createFootprintInfo(wall);
		final double fpArea = fpInfo.getConvexArea();
		// A filled, upright wall's volume is close to its convex footprint times its height. For
		// example, an area of 10 and a height of 10 accept any volume above 85.
		if (wallVolume > 0.85 * fpArea * wallHeight) return true;

		final PolygonBrep brep = GeomUtils.createPolygonBrep(wall);
		final int nPolys = brep.getNumberOfPolygons();
        final Vector3d wallSideVector = getSidePointingVector(fpInfo);
		
		// Sum up the areas of all triangles that have normal that is pointing (roughly) same direction as wallSideVector, go through all triangles of the polygonBrep.
		final Vector3d triangleNormal = new Vector3d();
		double sideTrianglesArea = 0;
		double uprightTrianglesArea = 0;
		for (int i = 0; i < nPolys; i++)
		{
			final Point3d[] triangle = brep.getPolygon(i);
			GeomUtils.triangleCrossProduct(triangle[0], triangle[1], triangle[2], triangleNormal);
			// This is twice the triangle area, which cancels in the final ratio.
			final double area = triangleNormal.length();
			triangleNormal.scale(1./area);
			triangleNormal.sub(wallSideVector);
			final double squaredDistance = triangleNormal.lengthSquared();
			// For unit vectors, the squared distance is 2 - 2cos. Below 0.518 means within roughly
			// 42 degrees of the side vector, and below 0.0001 means within roughly 0.6 degrees.
			// Faces on the opposite side land near 4 and are not counted.
			if (squaredDistance < WALL_SIDE_NORMAL_TOLERANCE)
			{
				sideTrianglesArea += area;
				if (squaredDistance < UPRIGHT_FACE_TOLERANCE)
				{
					uprightTrianglesArea += area;
				}
			}
		}
		// The wall is upright when faces within the tight tolerance make up more than half the
		// side-facing area.
		return (uprightTrianglesArea > 0.5 * sideTrianglesArea);
	}

	/**
	 * Gets vector pointing towards the side of a wall.
	 * 
	 * @param fpInfo the {@link FootprintInfo} of a wall
	 * @return vector pointing towards side of wall
	 */
	private static Vector3d getSidePointingVector(FootprintInfo fpInfo)
	{
		final Point[] minBounds = GeomUtils.minimumAreaBoundingBox2d(fpInfo.getFootprint());
        final Vector3d wallSideVector = new Vector3d();
		if(minBounds[0].distanceSquared(minBounds[1]) > minBounds[1].distanceSquared(minBounds[2]))
        {
			wallSideVector.set(minBounds[1]);
			wallSideVector.sub(minBounds[0]);
		}
		else
        {
			wallSideVector.set(minBounds[2]);
			wallSideVector.sub(minBounds[1]);
		}
        wallSideVector.normalize();
		// The longer box side crossed with Z gives a horizontal unit vector across the wall. Which
		// of the two sides it points to depends on the box vertex order.
		wallSideVector.cross(wallSideVector, GeomUtils.Z_VEC);
		return wallSideVector;
	}
}
