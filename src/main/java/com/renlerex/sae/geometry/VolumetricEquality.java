package com.renlerex.sae.geometry;

import com.renlerex.sae.renlerex.SEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Two components count as equal when their merged plane faces lie at matching distances from each
 * one's shell mass center, with matching areas. Fixed tolerances are used rather than exact
 * values.
 */
class VolumetricEquality
{
	private static final double EPSILON_NORMAL = 0.001;
	private static final double EPSILON_LEN = 0.1;
	private static final double REF_POINT_DIST_TOLERANCE = 0.1;

	/**
	 * Combines any duplicates in the plane areas.
	 */
	private static PlaneArea[] combineSimilarPlaneAreas(PlaneArea[] areas)
	{
		List<PlaneArea> combined = new ArrayList<>();
		HashSet<Integer> usedIndices = new HashSet<>();
		for (int i = 0; i < areas.length; i++)
		{
			if (usedIndices.contains(i))
			{
				continue;
			}
			// The summed area goes into a new copy, so the caller's array is never changed. The
			// copy keeps the point and normal of the first area in its group.
			PlaneArea area1 = new PlaneArea(areas[i].getPoint(), areas[i].getNormal());
			area1.setArea(areas[i].getArea());
			for (int j = i + 1; j < areas.length; j++)
			{
				if (usedIndices.contains(j))
				{
					continue;
				}
				PlaneArea area2 = areas[j];
				// Normals must agree per component within 0.001, so faces pointing opposite ways
				// at the same place stay separate.
				boolean normalsCoincide = area1.getNormal().epsilonEquals(area2.getNormal(), EPSILON_NORMAL);
				double pointPlaneDistance = GeomUtils
						.pointPlaneDistance(area1.getPoint(), area2.getPoint(), area2.getNormal());
				if (normalsCoincide && pointPlaneDistance < EPSILON_LEN)
				{
					area1.setArea(area1.getArea() + area2.getArea());
					// Marked indices are skipped in later outer passes, so each area is summed
					// into exactly one group. For example, coplanar areas of 2, 3 and 5 collapse
					// into one area of 10.
					usedIndices.add(j);
				}
			}
			combined.add(area1);
		}
		return combined.toArray(new PlaneArea[combined.size()]);
	}

	/**
	 * Finds the vertex in the component that is closest to the given ref point.
	 */
	private static Point3d findVertexClosestToPoint(SEntity component, Point3d refPoint, double minimumDistance)
	{
		PolygonBrep brep = new PolygonBrep(component);
		List<Point3d> foundPoints = new ArrayList<>();
		double foundPointDistance = Double.MAX_VALUE;
		for (Point3d brepPoint : brep.getPoints())
		{
			// This is a squared distance, and it is compared directly with minimumDistance.
			double dist = brepPoint.distanceSquared(refPoint);
			if (dist < foundPointDistance && dist > minimumDistance)
			{
				foundPointDistance = dist;
				foundPoints.clear();
			}
			// This runs after the update above, so the new closest vertex also lands in the list
			// just cleared. Vertices at exactly the same distance are all kept.
			if (dist == foundPointDistance)
			{
				foundPoints.add(brepPoint);
			}
		}
		if (foundPoints.size() == 1)
		{
			return foundPoints.get(0);
		}
		else if (foundPoints.size() > 1)
		{
			// In this case we calculate the average and hope it is good enough approximation
			// to use as ref point.
			return GeomUtils.averagePoint(foundPoints);
		}
		else
		{
			// With no vertex beyond the minimum, e.g. an empty brep, the reference point itself is
			// returned and the offset vector built from it is zero.
			return refPoint;
		}
	}

	/**
	 * Returns true, if all the distances in list 1 could be matched with ones in
	 * list 2.
	 */
	private static boolean checkAreasAndDistances(
			List<PlaneArea> areas1,
			List<Double> distances1,
			List<PlaneArea> areas2,
			List<Double> distances2)
	{
		for (int i = 0; i < distances1.size(); i++)
		{
			double dist1 = distances1.get(i);
			PlaneArea area1 = areas1.get(i);
			boolean correspondingFound = false;
			for (int j = 0; j < distances2.size(); j++)
			{
				double dist2 = distances2.get(j);
				PlaneArea area2 = areas2.get(j);
				// Matching is not one-to-one: one entry in list 2 may answer several in list 1.
				// Areas must agree within an absolute 1.0 and distances within EPSILON_LEN.
				if (Math.abs(dist1 - dist2) < EPSILON_LEN && Math.abs(area1.getArea() - area2.getArea()) < 1.0)
				{
					correspondingFound = true;
					break;
				}
			}
			if (!correspondingFound)
				return false;
		}
		return true;
	}

	/**
	 * Populates parallel arrays of the signed and unsigned plane areas with their calculated distance to the reference
	 * point.
	 */
	private static void populateDistanceAreas(
			Point3d referencePoint,
			Vector3d referenceDist,
			PlaneArea[] planeAreas,
			List<PlaneArea> signedAreas,
			List<Double> signedDistances,
			List<PlaneArea> unSignedAreas,
			List<Double> unSignedDistances)
	{
		Vector3d distVec = new Vector3d();
		for (PlaneArea planeArea : planeAreas)
		{
			double distance = GeomUtils
					.pointPlaneDistanceSigned(referencePoint, planeArea.getPoint(), planeArea.getNormal());
			distVec.set(planeArea.getNormal());
			distVec.scale(distance);
			// The sign tells whether the plane lies along or against the offset toward the closest
			// vertex. It is 0 when that offset is perpendicular or zero.
			double sign = Math.signum(distVec.dot(referenceDist));
			distance = Math.abs(distance);
			if (sign == 1 || sign == -1)
			{
				signedDistances.add(sign * distance);
				signedAreas.add(planeArea);
			}
			else if (distVec.lengthSquared() > EPSILON_LEN)
			{
				unSignedDistances.add(distance);
				unSignedAreas.add(planeArea);
			}
		}
	}

	/**
	 * Checks that two building components are volumetrically equal, that is, their
	 * brep's surfaces are positioned in the same way to a reference point inside
	 * the volume, and with the right plane area.
	 *
	 * @return True, if volumes are equal.
	 */
	static boolean checkComponentsVolumetricEquality(SEntity component1, SEntity component2)
	{
		// We check that first reference point are similar.
		Point3d refp_1 = GeomUtils.getEntityShellMassCenter(component1);
		Point3d refp_2 = GeomUtils.getEntityShellMassCenter(component2);
		Point3d refp2_1 = findVertexClosestToPoint(component1, refp_1, EPSILON_LEN);
		Point3d refp2_2 = findVertexClosestToPoint(component2, refp_2, EPSILON_LEN);
		if (Math.abs(refp_1.distance(refp2_1) - refp_2.distance(refp2_2)) > EPSILON_LEN)
		{
			return false;
		}
		Vector3d refDist1 = new Vector3d(refp2_1);
		refDist1.sub(refp_1);
		Vector3d refDist2 = new Vector3d(refp2_2);
		refDist2.sub(refp_2);

		// And then we check that the areas with good enough precision, and only giving
		// value to components which are farther from refpoint than the epsilon.
		PlaneArea[] planeAreas1 = combineSimilarPlaneAreas(PlaneArea.getPlaneAreas(component1,
				false));

		PlaneArea[] planeAreas2 = combineSimilarPlaneAreas(PlaneArea.getPlaneAreas(component2,
				false));
		List<PlaneArea> signedAreas1 = new ArrayList<>();
		List<PlaneArea> unSignedAreas1 = new ArrayList<>();
		List<Double> signedDistances1 = new ArrayList<>();
		List<Double> unSignedDistances1 = new ArrayList<>();
		List<PlaneArea> signedAreas2 = new ArrayList<>();
		List<PlaneArea> unSignedAreas2 = new ArrayList<>();
		List<Double> signedDistances2 = new ArrayList<>();
		List<Double> unSignedDistances2 = new ArrayList<>();
		populateDistanceAreas(
				refp_1,
				refDist1,
				planeAreas1,
				signedAreas1,
				signedDistances1,
				unSignedAreas1,
				unSignedDistances1
		);
		populateDistanceAreas(
				refp_2,
				refDist2,
				planeAreas2,
				signedAreas2,
				signedDistances2,
				unSignedAreas2,
				unSignedDistances2
		);

		// Signed lists are compared only when component 1's chosen vertex lies farther than
		// REF_POINT_DIST_TOLERANCE away. Otherwise only the unsigned lists decide.
		if (refp_1.distanceSquared(refp2_1) > REF_POINT_DIST_TOLERANCE * REF_POINT_DIST_TOLERANCE)
		{
			// If the reference dist is big, we check signed distances.
			if (!checkAreasAndDistances(signedAreas1, signedDistances1, signedAreas2, signedDistances2))
			{
				return false;
			}
			// And this is to make sure that the number of signed components is same.
			if (!checkAreasAndDistances(signedAreas2, signedDistances2, signedAreas1, signedDistances1))
			{
				return false;
			}
		}

		// The unsigned lists get the same two-way check.
		if (!checkAreasAndDistances(unSignedAreas1, unSignedDistances1, unSignedAreas2, unSignedDistances2))
		{
			return false;
		}

		if (!checkAreasAndDistances(unSignedAreas2, unSignedDistances2, unSignedAreas1, unSignedDistances1))
		{
			return false;
		}
		return true;
	}

}
