package com.renlerex.sae.geometry;

import java.util.Random;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

class MathUtils
{
	// Shared scratch points for bounding box corners
	private static final Point3d uppr = new Point3d();
	private static final Point3d lowr = new Point3d();
	private static final int N_RANDOMS = 100;

	/**
  	 * Checks if the vertexes of triangle are different from each other.
  	 * True if tri is OK.
  	 * @param poly java3d point array
  	 * @return boolean true if polygon is ok, false if not
  	 */
	static boolean isOkTringle(Tuple3d[] poly)
	{
		// Only the first three vertices are compared, with a tolerance of 0.01 per coordinate.
		// Arrays of fewer than three points fail.
		return poly.length > 2 && !(poly[0].epsilonEquals(poly[1], 0.01) ||
						  					poly[0].epsilonEquals(poly[2], 0.01) ||
						  					poly[1].epsilonEquals(poly[2], 0.01));
	}

	private MathUtils()
	{
	}


  	/**
  	 * Triangle box intersection.
  	 * @param poly a face of a triangle
  	 * @param plower point in lower corner of a cube
  	 * @param pupper point in upper corner of a cube 
  	 * @return 'i' if the polygon touches the box, 'o' otherwise
  	 */
	static char triangleBoxCross3d(Point3d[] poly, Point3d plower, Point3d pupper)
	{
		int j;

		for (j = 0; j < poly.length; j++)
		{
			if (pointInBox3d(poly[j], plower, pupper))
			{
				return 'i';
			}
		}

		// The modulo adds the closing edge from the last vertex back to the first.
		for (j = 0; j < poly.length; j++)
		{
			if (segmentBoxCross3d(poly[j], poly[(j + 1) % poly.length], plower, pupper))
			{
				return 'i';
			}
		}


		return 'o';
	}

	/**
	 * Entries 0-99 drive the first ray and entries 100-199 the second; each try pairs i with i +
	 * 100. All the static scratch objects in this class are shared, so users must hold the class
	 * lock, as pointInShape does.
	 */
	private static final Vector3d [] RANDOM_VECTORS= new Vector3d[2 * N_RANDOMS];
	private static final Point3d zero;
	private static final Point3d rayEnd1;
	private static final Point3d rayEnd2;
	private static final Vector3d rayDir1;
	private static final Vector3d rayDir2;
	private static final Point3d rayResult;

	static {
		// A fixed seed gives the same ray directions on every run, so results are reproducible.
		Random random = new  Random(613973267);
		for (int i = 0; i < RANDOM_VECTORS.length; i++)
		{
			double x = random.nextDouble() - 0.5;
			double y = random.nextDouble() - 0.5;
			double z = random.nextDouble() - 0.5;
			RANDOM_VECTORS[i] = new Vector3d(x,y,z);
			RANDOM_VECTORS[i].normalize();
			// Length 1e8 puts the segment end far outside any model, so each segment behaves as a
			// ray in the box test.
			RANDOM_VECTORS[i].scale(1e8);
		}
		zero = new Point3d(0,0,0);
		rayEnd1 = new Point3d();
		rayEnd2 = new Point3d();
		rayDir1 = new Vector3d();
		rayDir2 = new Vector3d();
		rayResult = new Point3d();
	}

	/**
  	 * Computes the average of the given points into result.
  	 * @param pts points to average
  	 * @param result receives the average point
  	 */
	static void leastSquares(Tuple3d[] pts, Tuple3d result)
	{
		result.set(0,0,0);
		for (int i = 0; i < pts.length; i++)
		{
			result.add(pts[i]);
		}
		// An empty array gives 1/0, so every coordinate becomes NaN.
		result.scale(1.0 / pts.length);
	}
  	/**
  	 * Generic routine to check if the shape is convex or concave.
  	 * (This works for linear concavities (not for "thin rings of concavity",
  	 * but so what, since such cases should be caught in voxel-stage anyway.)
  	 *
  	 * We make quite many ray casts to check concavity.
  	 * At concavities we may have interface or surfaces on ray.
  	 * So be careful to properly count those cases.
  	 * Both rays should return same number. (we don't care if that number is 0 or 4)
  	 * If numbers differ: try another couple of random directions.
  	 * and so on...
  	 */
	public synchronized static char pointInShape(Point3d point, PolygonBrep pb)
	{
		pb.getBoundingBox().getLower(lowr);
		pb.getBoundingBox().getUpper(uppr);
		if (!pointInBox3d(point, lowr, uppr))
		{
			return 'o';
		}

		int trys = 0;
		int intersections1 = 0;
		int intersections2 = 0;
		boolean in1 = false;
		boolean in2 = false;
		boolean degenerate = true;

		// At most 100 direction pairs are tried. If every pair stays degenerate, the parity of the
		// last first ray decides the result.
		while(degenerate && (trys < N_RANDOMS))
		{
			rayDir1.set(RANDOM_VECTORS[trys]);
			rayEnd1.add(point, rayDir1);

			rayDir2.set(RANDOM_VECTORS[trys + N_RANDOMS]);
			rayEnd2.add(point, rayDir2);
			trys++;
			intersections1 = 0;
			intersections2 = 0;
			degenerate = false;

			char code;

			int nPolygons = pb.getNumberOfPolygons();
			for (int i = 0; i < nPolygons; i++)
			{
				Point3d[] tri = pb.getPolygon(i);

				Point3d vertex0 = tri[0];
				Point3d vertex1 = tri[1];
				Point3d vertex2 = tri[2];

				// skip degenerate faces:
				if (vertex0.epsilonEquals(vertex1, 0.001) ||
						vertex1.epsilonEquals(vertex2, 0.001) ||
						vertex2.epsilonEquals(vertex0, 0.001))
				{
					continue;
				}

				Vector3d nor = pb.getNormal(i);
				// .. or if the normal is nearly zero, or NaN
				if (nor.epsilonEquals(zero, 0.0001) || Double.isNaN(nor.x))
				{
					continue;
				}

				// Overwrites lowr/uppr; the shape's bounding box is not needed after the early
				// exit.
				pb.getBox(i, lowr, uppr);

				// Compute first ray
				if (segmentBoxCross3d(point, rayEnd1, lowr, uppr))
				{
					// A special case where point is on the plane of the polygon.
					double d = SolidOps.classifyPointToPlane(point, tri[0], nor);
					// A point within 0.1 of the face plane and inside the triangle is on the
					// surface: 's' is returned at once.
					if (Math.abs(d) < 0.1)
					{
						if (GeomUtils.rayTriangleIntersection(point, rayDir1, vertex0, vertex1, vertex2, rayResult, false) == 'i')
						{
							return 's';
						}
					}

					code = GeomUtils.rayTriangleIntersection(point, rayDir1, vertex0, vertex1, vertex2, rayResult, true);
					if (code == 'i')
					{
						intersections1++;
					}
					else if (code != 'o')
					{
						degenerate = true;
						break;
					}
				}

				// Compute second ray
				if (segmentBoxCross3d(point, rayEnd2, lowr, uppr))
				{
					code = GeomUtils.rayTriangleIntersection(point, rayDir2, vertex0, vertex1, vertex2, rayResult, true);
					if (code == 'i')
					{
						intersections2++;
					}
					else if (code != 'o')
					{
						degenerate = true;
						break;
					}
				}
			}

			// An odd crossing count means inside. If the two rays disagree, another pair is tried.
			in1 = (intersections1 % 2 == 1);
			in2 = (intersections2 % 2 == 1);
			if (in1 != in2)
			{
				degenerate = true;
			}
		}

		if (in1)
		{
			return 'i';
		}

		return 'o';
	}


	private static boolean pointInBox3d(Tuple3d q, Tuple3d min, Tuple3d max)
	{
		final double eps = 0.3;
		return ((min.x - eps < q.x) && (q.x < max.x + eps) &&
				(min.y - eps < q.y) && (q.y < max.y + eps) &&
				(min.z - eps < q.z) && (q.z < max.z + eps));
	}

	private static boolean segmentBoxCross3d(Point3d a, Point3d b, Point3d min, Point3d max)
	{
		/**
  		* Routine to check if the 3d segment intersect the axis aligned cube.
  		* This utilizes "Separating axis theorem".
  		* Break if all coordinates of both points are one side of the cube.
  		* Returns true if there is a cross.
  		* 
  		* We add a small error margin to avoid problem.
  		* (otherwise we might not have _all_ problem faces for any given cell)
  		* 
  		* This will increase (somewhat) number of hits (but only if faces are
  		* already _very_ close to cell. Increase might increase number of 
  		* false errors, but we already had errors of that kind, so no tragedy.)
  		*/
		final double eps = 1.0;
		// Rejects only when both ends lie beyond the same face plus the margin. A segment passing
		// a corner can still return true, so pointInShape confirms with an exact ray-triangle
		// test.
		return !((a.x < min.x - eps && b.x < min.x - eps) ||
				(a.y < min.y - eps && b.y < min.y - eps) ||
				(a.z < min.z - eps && b.z < min.z - eps) ||
				(a.x > max.x + eps && b.x > max.x + eps) ||
				(a.y > max.y + eps && b.y > max.y + eps) ||
				(a.z > max.z + eps && b.z > max.z + eps));
	}
}
