/*
 * Builds Java 3D geometry arrays from flat polygons, from profiles extruded along a route, and
 * from raw coordinate arrays, and extracts outline edges from triangle meshes. Profiles and routes
 * are first converted to float points, and extrusion polygons are collected as Poly records in a
 * PolyInfo. The PolyInfo is flattened into coordinates, strip counts and contour counts for a
 * createGeometryArray overload. Every overload that does the work shares one static GeometryInfo
 * and NormalGenerator: under the GEOMETRY_INFO lock it resets, fills, generates normals, reads the
 * result through getGeometryArray, and resets again. getGeometryArray picks indexed or NIO output
 * and may keep only the largest triangles. The static findOutlines methods use none of that shared
 * state.
 */
package com.renlerex.sae.geometry;

import com.renlerex.geometry.algorithms.Polygon3dUtils;
import com.renlerex.geometry.triangulation.Triangulation;
import com.renlerex.geometry.vectorcalculus.Vec3;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dTriangleIterator;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Lazily created singleton; the geometry work itself runs on static state, so instances could not
 * hold separate GeometryInfo data anyway.
 */
public class GeometryFactory {
    private static GeometryFactory instance = null;

    public static GeometryFactory getInstance() {
        if (instance == null) {
            instance = new GeometryFactory();
        }
        return instance;
    }

    private GeometryFactory() {
    }

	/**
	 * Passed to NormalGenerator: where adjacent facets meet at more than 25 degrees, their normals
	 * are not averaged, so that edge renders hard.
	 */
	private static final double CREASE_ANGLE = Math.toRadians(25);
	/**
	 * Float tolerance used for the minimal rotation angle in getExtrusionProfiles and for dropping
	 * a closing point in areaToProfiles.
	 */
	private static final float F_EPSILON = 0.001f;
	/**
	 * Tolerance used in fixProfile to detect a last point that repeats the first.
	 */
	private static final double D_EPSILON = 0.001;

	/**
	 * One GeometryInfo reused by every build; code touching it must hold its monitor and leave it
	 * reset to TRIANGLE_ARRAY afterwards.
	 */
	private static final GeometryInfo GEOMETRY_INFO = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
	private static final NormalGenerator NORMAL_GENERATOR = new NormalGenerator(CREASE_ANGLE);
	/**
	 * Global switch read by getGeometryArray: true yields indexed geometry arrays for every later
	 * build, in every caller.
	 */
	private static boolean USE_INDEXED = false;

	public static void setUseIndexed(boolean useIndexed) {
		USE_INDEXED = useIndexed;
	}

	private GeometryArray minimalGeometry = null;

	/**
	 * Cached unit cube. fixProfile drops the closing point of the five-point square, leaving four
	 * corners; the route runs from the origin up the z axis, so it is a simple route. That gives
	 * four side quads plus two caps, six polygons in all.
	 */
	public GeometryArray getMinimalGeometry() {
		if (minimalGeometry == null) {
			Point3d[] profile = new Point3d[] {
				new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0),
				new Point3d(0, 1, 0), new Point3d(0, 0, 0)
			};
			Point3d[] route = new Point3d[] { new Point3d(0, 0, 0), new Point3d(0, 0, 1) };
			minimalGeometry = createExtrusion(profile, null, route);
		}
		return minimalGeometry;
	}

	/**
	 * Builds one flat polygon, with optional Point3d[] holes, as a single Poly, so its contour
	 * count is one plus the number of usable holes. Texture coordinates are derived from
	 * texCoordTransform when it is non-null.
	 */
	public GeometryArray createPolygon(Point3d[] profile, List holes, Transform3D texCoordTransform) {
		Point3f[] fixedProfile = fixProfile(profile);
		Point3f[][] fixedHoles = fixProfiles(holes);
		PolyInfo polyInfo = new PolyInfo();
		Poly poly = new Poly(fixedProfile, fixedHoles, false);
		polyInfo.addPoly(poly);
		return createGeometryArray(polyInfo.getCoordinates(), polyInfo.getStripCounts(), polyInfo.getCountourCounts(), texCoordTransform);
	}

	/**
	 * Returns null when nothing was collected, for example when hole subtraction leaves no profile
	 * piece, instead of building an empty array.
	 */
	private GeometryArray createGeometryArray(PolyInfo polyInfo) {
		if (polyInfo.getPolygonCount() == 0) {
			return null;
		}
		return createGeometryArray(polyInfo.getCoordinates(), polyInfo.getStripCounts(), polyInfo.getCountourCounts(), null);
	}

	/**
	 * fixNormals enables the flipped-triangle repair pass in the seven-argument overload.
	 */
	private GeometryArray createGeometryArray(PolyInfo polyInfo, boolean fixNormals) {
		if (polyInfo.getPolygonCount() == 0) {
			return null;
		}
		return createGeometryArray(polyInfo.getCoordinates(), polyInfo.getStripCounts(), polyInfo.getCountourCounts(), null, Integer.MAX_VALUE, fixNormals);
	}

	private GeometryArray getGeometryArray() {
		// Integer.MAX_VALUE means no reduction of the triangle count.
		return getGeometryArray(Integer.MAX_VALUE);
	}

	private GeometryArray getGeometryArray(int nSortVertices) {
		// With the plugin's memory option on, output is by reference, interleaved and
		// NIO-buffered; otherwise the compact indexed form or the plain array is used.
		boolean useNioBuffer = Java3dPlugin.getInstance().optimize3DMemory.getValue();
		GeometryArray result;
		if (useNioBuffer) {
			if (USE_INDEXED) {
				result = GEOMETRY_INFO.getIndexedGeometryArray(true, true, true, true, true);
			} else {
				result = GEOMETRY_INFO.getGeometryArray(true, true, true);
			}
		} else if (USE_INDEXED) {
			result = GEOMETRY_INFO.getIndexedGeometryArray(true);
		} else {
			result = GEOMETRY_INFO.getGeometryArray();
		}
		
		// Reduction runs only for a TriangleArray with more vertices than the limit.
		// sortTriangleArray rewrites GEOMETRY_INFO's coordinates and normals to the largest
		// nSortVertices/3 triangles. The array is then rebuilt from it, so a limit of 300 on a
		// 900-vertex array keeps 100 triangles.
		if ((nSortVertices != Integer.MAX_VALUE) && (result instanceof TriangleArray)) {
			TriangleArray ta = (TriangleArray)result;
			if (ta.getValidVertexCount() > nSortVertices) {
				sortTriangleArray(ta, nSortVertices, true);
				// Called with MAX_VALUE so the rebuilt array is not checked for reduction a second
				// time.
				result = getGeometryArray(Integer.MAX_VALUE);
				// Records the applied vertex limit on the reduced array for later readers of its
				// user data.
				result.setUserData(new Integer(nSortVertices));
			}
		}
		
		return result;
	}

	/**
	 * Treats every three consecutive points as one triangle; normals are generated only on
	 * request.
	 */
	public GeometryArray createGeometryArray(final Point3d[] coordinates, boolean generateNormals) {
        GeometryArray ga = null;
        synchronized (GEOMETRY_INFO) {
	        // Resetting before filling discards whatever an earlier caller left; resetting
	        // afterwards keeps the shared object from holding this call's data.
	        GEOMETRY_INFO.reset(GeometryInfo.TRIANGLE_ARRAY);
	        GEOMETRY_INFO.setCoordinates(coordinates);
	        if (generateNormals) {
	        	NORMAL_GENERATOR.generateNormals(GEOMETRY_INFO);
	        }
	        ga = getGeometryArray();
	        GEOMETRY_INFO.reset(GeometryInfo.TRIANGLE_ARRAY);
        }
        return ga;
	}

	/**
	 * Coordinates and normals are flat xyz floats; normals are generated when none are given (null
	 * or empty).
	 */
	public GeometryArray createGeometryArray(final float[] coordinates, float[] normals) {
        GeometryArray ga = null;
        synchronized (GEOMETRY_INFO) {
	        GEOMETRY_INFO.reset(GeometryInfo.TRIANGLE_ARRAY);
	        GEOMETRY_INFO.setCoordinates(coordinates);
	        if ((normals == null) || (normals.length == 0)) {
	        	NORMAL_GENERATOR.generateNormals(GEOMETRY_INFO);
	        } else {
	        	GEOMETRY_INFO.setNormals(normals);
	        }
	        ga = getGeometryArray();
	        GEOMETRY_INFO.reset(GeometryInfo.TRIANGLE_ARRAY);
        }
        return ga;
	}

	public GeometryArray createGeometryArray(final Point3f[] coordinates, boolean generateNormals) {
        GeometryArray ga = null;
        synchronized (GEOMETRY_INFO) {
	        GEOMETRY_INFO.reset(GeometryInfo.TRIANGLE_ARRAY);
	        GEOMETRY_INFO.setCoordinates(coordinates);
	        if (generateNormals) {
	        	NORMAL_GENERATOR.generateNormals(GEOMETRY_INFO);
	        }
	        ga = getGeometryArray();
	        GEOMETRY_INFO.reset(GeometryInfo.TRIANGLE_ARRAY);
        }
        return ga;
	}

	/**
	 * Same as the four-argument form with normal generation switched on.
	 */
	public GeometryArray createGeometryArray(
			final Point3d[] coordinates, int[] stripCounts, int[] countourCounts) {
		return createGeometryArray(coordinates, stripCounts, countourCounts, true);
	}

	public GeometryArray createGeometryArray(
			final Point3d[] coordinates, int[] stripCounts, int[] countourCounts, boolean generateNormals) {
        GeometryArray ga = null;
        synchronized (GEOMETRY_INFO) {
        	// Picks the cheaper TRIANGLE_ARRAY form when the point count is a multiple of three
        	// and every strip (if any) has three points. For example, 6 points with strips {3,3}
        	// give triangles, while 8 points with strips {4,4} stay a polygon array.
        	boolean onlyTriangles = (coordinates.length % 3 == 0);
        	if (onlyTriangles && (stripCounts != null)) {
        		for (int i=0; i<stripCounts.length; ++i) {
        			if (stripCounts[i] != 3) {
        				onlyTriangles = false;
        				break;
        			}
        		}
        	}
        	GEOMETRY_INFO.reset(onlyTriangles ? GeometryInfo.TRIANGLE_ARRAY : GeometryInfo.POLYGON_ARRAY);
	        GEOMETRY_INFO.setCoordinates(coordinates);
        	// Strip and contour counts are only meaningful for POLYGON_ARRAY, so they are skipped
        	// for plain triangles.
        	if (!onlyTriangles) {
		        GEOMETRY_INFO.setStripCounts(stripCounts);
        	}
	        if ((countourCounts != null) && !onlyTriangles) {
		        GEOMETRY_INFO.setContourCounts(countourCounts);
	        }
	        if (generateNormals) {
	        	NORMAL_GENERATOR.generateNormals(GEOMETRY_INFO);
	        }
	        ga = getGeometryArray();
	        GEOMETRY_INFO.reset(GeometryInfo.TRIANGLE_ARRAY);
        }
        return ga;
	}

	public GeometryArray createGeometryArray(
			final Point3f[] coordinates, int[] stripCounts, int[] countourCounts, Transform3D texCoordTransform) {
		// Delegates without a vertex limit.
		return createGeometryArray(coordinates, stripCounts, countourCounts, texCoordTransform, Integer.MAX_VALUE);
	}

	public GeometryArray createGeometryArray(
			final Point3f[] coordinates, int[] stripCounts, int[] countourCounts, 
			Transform3D texCoordTransform, int nSortVertices) {
		// Delegates with the flipped-triangle repair switched off.
		return createGeometryArray(coordinates, stripCounts, countourCounts, texCoordTransform, nSortVertices, false);
	}
	
	/**
	 * Core polygon builder; nSortVertices limits the triangle count through getGeometryArray, and
	 * fixTriangles enables the orientation repair.
	 */
	GeometryArray createGeometryArray(
			final Point3f[] coordinates, int[] stripCounts, int[] countourCounts, 
			Transform3D texCoordTransform, int nSortVertices, boolean fixTriangles) {
        GeometryArray ga = null;
        synchronized (GEOMETRY_INFO) {
        	boolean onlyTriangles = (coordinates.length % 3 == 0);
        	if (onlyTriangles && (stripCounts != null)) {
        		for (int i=0; i<stripCounts.length; ++i) {
        			if (stripCounts[i] != 3) {
        				onlyTriangles = false;
        				break;
        			}
        		}
        	}
        	GEOMETRY_INFO.reset(onlyTriangles ? GeometryInfo.TRIANGLE_ARRAY : GeometryInfo.POLYGON_ARRAY);
	        GEOMETRY_INFO.setCoordinates(coordinates);
        	if (!onlyTriangles) {
		        GEOMETRY_INFO.setStripCounts(stripCounts);
        	}
	        // One set of 2D texture coordinates: each vertex is transformed, each component
	        // clamped to [0,1], and x and y become s and t. With an identity transform, vertex (2,
	        // 0.5, 0) gets (1, 0.5).
	        if (texCoordTransform != null) {
		        GEOMETRY_INFO.setTextureCoordinateParams(1, 2);
	        	Point3f tmp = new Point3f();
		        TexCoord2f[] texCoordinates = new TexCoord2f[coordinates.length];
		        for (int i=0; i<coordinates.length; ++i) {
		        	tmp.set(coordinates[i]);
		        	texCoordTransform.transform(tmp);
		        	tmp.clamp(0, 1);
		        	texCoordinates[i] = new TexCoord2f(tmp.x, tmp.y);
		        }
		        GEOMETRY_INFO.setTextureCoordinates(0, texCoordinates);
	        }
	        if ((countourCounts != null) && !onlyTriangles) {
		        GEOMETRY_INFO.setContourCounts(countourCounts);
	        }
	        // Normal generation comes before the repair because the repair reads coordinate
	        // indices grouped three per triangle.
	        NORMAL_GENERATOR.generateNormals(GEOMETRY_INFO);
	        if (fixTriangles) {
	        	fixFlippedTriangles(GEOMETRY_INFO);
	        	// Normals are generated again so they match the winding the repair may have
	        	// changed.
	        	NORMAL_GENERATOR.generateNormals(GEOMETRY_INFO);
	        }
	        ga = getGeometryArray(nSortVertices);
	        GEOMETRY_INFO.reset(GeometryInfo.TRIANGLE_ARRAY);
        }
        return ga;
	}
	
	/**
	 * Makes triangle winding consistent by a breadth-first walk over shared edges, starting from
	 * the first triangle. A neighbour using a shared edge in the opposite direction agrees with
	 * the current triangle; one using it in the same direction is flipped. When an edge has
	 * exactly one flipped and no agreeing neighbour, that neighbour is reversed. If every triangle
	 * is reached, the mesh is turned outward by its signed volume and the index list is rewritten;
	 * otherwise nothing changes.
	 */
	private void fixFlippedTriangles(GeometryInfo geometryInfo) {
		int numTriangles = 0;
		ArrayList<int[]> originalTriangles = new ArrayList<int[]>();
		ArrayList<int[]> checkedTriangles = new ArrayList<int[]>();
		ArrayList<int[]> readyTriangles = new ArrayList<int[]>();
		
		int[] indices = geometryInfo.getCoordinateIndices();
		for (int i=0; i<indices.length; ) {
			// Assumes the index count is a multiple of three.
			int[] triangle = {indices[i++], indices[i++], indices[i++]};
			originalTriangles.add(triangle);
			numTriangles++;
		}
		if (!originalTriangles.isEmpty()) {
			checkedTriangles.add(originalTriangles.get(0));
			originalTriangles.remove(0);
		}
		
		Matrix3d mat = new Matrix3d();
		ArrayList<Integer> goodNeighbors1 = new ArrayList<Integer>();
		ArrayList<Integer> goodNeighbors2 = new ArrayList<Integer>();
		ArrayList<Integer> goodNeighbors3 = new ArrayList<Integer>();
		ArrayList<Integer> badNeighbors1 = new ArrayList<Integer>();
		ArrayList<Integer> badNeighbors2 = new ArrayList<Integer>();
		ArrayList<Integer> badNeighbors3 = new ArrayList<Integer>();
		
		// Bounded to numTriangles+1 rounds; the queue empties earlier when the remaining triangles
		// share no edge with the visited part.
		for (int roundNumber=0; (!checkedTriangles.isEmpty() && roundNumber<=numTriangles); roundNumber++) {
			int[] checkedTriangle = checkedTriangles.get(0);
			// For current triangle (a,b,c), the good lists hold triangles containing b→a, c→b and
			// a→c; the bad lists below hold a→b, b→c and c→a.
			findNeighbors(checkedTriangle[1], checkedTriangle[0], originalTriangles, goodNeighbors1);
			findNeighbors(checkedTriangle[2], checkedTriangle[1], originalTriangles, goodNeighbors2);
			findNeighbors(checkedTriangle[0], checkedTriangle[2], originalTriangles, goodNeighbors3);
			findNeighbors(checkedTriangle[0], checkedTriangle[1], originalTriangles, badNeighbors1);
			findNeighbors(checkedTriangle[1], checkedTriangle[2], originalTriangles, badNeighbors2);
			findNeighbors(checkedTriangle[2], checkedTriangle[0], originalTriangles, badNeighbors3);
			// Keeps each neighbour in one list only, so it is queued once and removed once below.
			removeOverlappingNeighbors(goodNeighbors1, goodNeighbors2, goodNeighbors3,
					badNeighbors1, badNeighbors2, badNeighbors3);
			
			// Reversal happens only when the edge is unambiguous. Current (0,1,2) with bad
			// neighbour (0,1,3) becomes (3,1,0), which now uses edge 1→0.
			if ((goodNeighbors1.size()==0) && (badNeighbors1.size()==1)) {
				reverseBadNeighbors(badNeighbors1, originalTriangles);
			}
			if ((goodNeighbors2.size()==0) && (badNeighbors2.size()==1)) {
				reverseBadNeighbors(badNeighbors2, originalTriangles);
			}
			if ((goodNeighbors3.size()==0) && (badNeighbors3.size()==1)) {
				reverseBadNeighbors(badNeighbors3, originalTriangles);
			}
			
			ArrayList<Integer> addedAndRemoved = new ArrayList<Integer>();
			for (int i : goodNeighbors1) {
				addedAndRemoved.add(i);
			}
			for (int i : badNeighbors1) {
				addedAndRemoved.add(i);
			}
			for (int i : goodNeighbors2) {
				addedAndRemoved.add(i);
			}
			for (int i : badNeighbors2) {
				addedAndRemoved.add(i);
			}
			for (int i : goodNeighbors3) {
				addedAndRemoved.add(i);
			}
			for (int i : badNeighbors3) {
				addedAndRemoved.add(i);
			}
			
			// The indices are positions in originalTriangles for this round. Queuing first and
			// then removing in descending order keeps earlier positions valid: removing 5 before 2
			// leaves 2 pointing at the right triangle.
			for (int indexToAdd : addedAndRemoved) {
				checkedTriangles.add(originalTriangles.get(indexToAdd));
			}
			Collections.sort(addedAndRemoved);
			Collections.reverse(addedAndRemoved);
			for (int indexToRemove : addedAndRemoved) {
				originalTriangles.remove(indexToRemove);
			}
			
			checkedTriangles.remove(0);
			readyTriangles.add(checkedTriangle);
		}
		
		// Any triangle not reached means the walk covered only part of the mesh, so the original
		// indices are kept.
		if (readyTriangles.size() != geometryInfo.getCoordinateIndices().length / 3) {
			//Some triangles could not be fixed; do not change anything.
			return;
		}
		
		// Each determinant of rows a, b, c is six times the signed volume of the tetrahedron from
		// the origin to the triangle. Over a closed mesh the sum has the sign of the winding, so a
		// negative total means inward-facing triangles.
		double vol = 0.0f;
		for (int[] tri : readyTriangles) {
			Point3f a = geometryInfo.getCoordinates()[tri[0]];
			Point3f b = geometryInfo.getCoordinates()[tri[1]];
			Point3f c = geometryInfo.getCoordinates()[tri[2]];
			mat.setIdentity();
			mat.setRow(0, a.x, a.y, a.z);
			mat.setRow(1, b.x, b.y, b.z);
			mat.setRow(2, c.x, c.y, c.z);
			vol += mat.determinant();
		}
		if (vol < 0.0f) {
			// Swapping the first and third vertex reverses each triangle's winding.
			for (int[] tri : readyTriangles) {
				int p1 = tri[0];
				int p3 = tri[2];
				tri[0] = p3;
				tri[2] = p1;
			}
		}
		// Indices are written in visiting order, so triangle order differs from the input.
		int[] newCoordIndices = new int[geometryInfo.getCoordinateIndices().length];
		int i = 0;
		for (int[] tri : readyTriangles) {
			newCoordIndices[i++] = tri[0];
			newCoordIndices[i++] = tri[1];
			newCoordIndices[i++] = tri[2];
		}
		geometryInfo.setCoordinateIndices(newCoordIndices);
	}
	
	/**
	 * Replaces each listed triangle (a,b,c) with (c,b,a), reversing its winding in place in the
	 * list.
	 */
	private void reverseBadNeighbors(ArrayList<Integer> badNeighbors, ArrayList<int[]> originalTriangles) {
		for (int badNeighbor : badNeighbors) {
			int[] oldTri = originalTriangles.get(badNeighbor);
			int[] newTri = {oldTri[2], oldTri[1], oldTri[0]};
			originalTriangles.set(badNeighbor, newTri);	
		}
	}
	
	@SafeVarargs
	private final void removeOverlappingNeighbors(ArrayList<Integer> ... allNeighbors)
	{
		for (int i=0; i<allNeighbors.length; i++) {
			ArrayList<Integer> neighbors = allNeighbors[i];
			for (int j=i+1; j<allNeighbors.length; j++) {
				ArrayList<Integer> neighbors2 = allNeighbors[j];
				// remove by value, not by position
				for (Integer overlappingNeighbor : neighbors2) {
					neighbors.remove(overlappingNeighbor);
				}
			}
		}
	}
	
	/**
	 * Collects the positions of triangles that contain the directed edge point1→point2 in any of
	 * their three rotations; result is cleared first because the lists are reused each round.
	 */
	private void findNeighbors(
			int point1,
			int point2,
			ArrayList<int[]> originalTriangles,
			ArrayList<Integer> result)
	{
		result.clear();
		for (int index=0; index<originalTriangles.size(); index++) {
			int[] tri = originalTriangles.get(index);
			if ((tri[0]==point1 && tri[1]==point2) || (tri[1]==point1 && tri[2]==point2) || (tri[2]==point1 && tri[0]==point2)) {
				result.add(index);
			}
		}
	}

	/**
	 * Extrudes the profile between the first two route points only, with both caps and the body.
	 * When the profile's polygon normal points against the route direction (dot product not
	 * positive), the profile is walked backwards so the faces keep a consistent orientation.
	 */
	public GeometryArray createHalfspace(Point3d[] profile, Point3d[] route) {
		Point3f[] fixedRoute = fixRoute(route);
		Point3f[] fixedProfile = fixProfile(profile);
		boolean counterClockwise = true;
		Vector3f n1 = new Vector3f();
		if (GeomUtils.polygonNormal(fixedProfile, false, n1) && (route.length >= 2)) {
			Vector3f n2 = new Vector3f();
			n2.sub(fixedRoute[1], fixedRoute[0]);
			counterClockwise = (n1.dot(n2) > 0);
		}

		Point3f[][] profiles = new Point3f[2][fixedProfile.length];
		int k = 0;
		for (int i=0; i<fixedProfile.length; ++i) {
			k = counterClockwise ? i : (fixedProfile.length - 1 - i);
			profiles[0][i] = fixedProfile[k];
			profiles[1][i] = new Point3f(fixedProfile[k]);
			// The first ring reuses fixProfile's freshly made points, so translating them in place
			// touches no caller data.
			profiles[0][i].add(fixedRoute[0]);
			profiles[1][i].add(fixedRoute[1]);
		}

		PolyInfo polyInfo = new PolyInfo();
		addExtrusionPolygons(polyInfo, profiles, true, true, true, false);
		return createGeometryArray(polyInfo);
	}

	/**
	 * Without holes, the profile is extruded directly. With holes, holes crossing the outline are
	 * cut out in 2D and surviving holes are clipped and merged per piece. Those 2D steps drop z,
	 * so for a profile off the XY plane each piece and its holes are handed to projectToPlane with
	 * the z axis.
	 */
	private PolyInfo createExtrusionPolyInfo(Point3d[] profile, List holes, Point3d[] route) {
		Point3f[] fixedRoute = fixRoute(route);
		Point3f[] fixedProfile = fixProfile(profile);
		Point3f[][] fixedHoles = fixProfiles(holes);
		PolyInfo polyInfo = new PolyInfo();
		if (fixedHoles == null) {
			addExtrusion(polyInfo, fixedProfile, (Point3f[][])null, fixedRoute);
		} else {
			Plane plane = null;
			// When Plane rejects the profile points, a plane through the first profile point with
			// the first route segment as normal is used instead.
			try {
				plane = new Plane(profile);
			} catch (IllegalArgumentException e) {
				Vector3d normal = new Vector3d();
				normal.sub(route[1], route[0]);
				normal.normalize();
				plane = new Plane(normal, profile[0]);
			}
			Point3f[][] modifiedProfiles = modifyProfile(fixedProfile, fixedHoles);
			if (modifiedProfiles.length > 0) {
				for (int i=0; i<modifiedProfiles.length; ++i) {
					Point3f[][] modifiedHoles = modifyHoles(modifiedProfiles[i], fixedHoles);
					if (!plane.isXYPlane()) {
						Vector3f z = new Vector3f(0, 0, 1);
						plane.projectToPlane(modifiedProfiles[i], z);
						for (int j=0; j<modifiedHoles.length; ++j) {
							plane.projectToPlane(modifiedHoles[j], z);
						}
					}
					// A piece with no holes left is extruded as a plain closed profile with both
					// caps.
					if (modifiedHoles.length > 0) {
						addExtrusion(polyInfo, modifiedProfiles[i], modifiedHoles, fixedRoute);
					} else {
						addExtrusion(polyInfo, modifiedProfiles[i], (Point3f[][])null, fixedRoute);
					}
				}
			}
		}
		return polyInfo;
	}
	
	/**
	 * Appends, without clearing, the flattened extrusion to the caller's lists: every point, one
	 * strip count per outline or hole, and one contour count per polygon.
	 */
	public void createExtrusion(
			Point3d[] profile,
			List holes,
			Point3d[] route,
			ArrayList pointList,
			ArrayList stripList,
			ArrayList contourList) {
		PolyInfo info = createExtrusionPolyInfo(profile, holes, route);
		Point3f[] coordinates = info.getCoordinates();
		for (int i=0; i<coordinates.length; i++) {
			pointList.add(coordinates[i]);
		}
		int[] stripCounts = info.getStripCounts();
		for (int i=0; i<stripCounts.length; i++) {
			stripList.add(new Integer(stripCounts[i]));
		}
		int[] countourCounts = info.getCountourCounts();
		for (int i=0; i<countourCounts.length; i++) {
			contourList.add(new Integer(countourCounts[i]));
		}
	}
		
	/**
	 * holes may be a single Point3d[] ring or a List of rings; any other value, including null,
	 * means no holes. The orientation repair runs only when there are holes and Triangulation
	 * reports Java 3D triangulation for this profile size and hole count.
	 */
	public GeometryArray createExtrusion(Point3d[] profile, Object holes, Point3d[] route) {
		List holeList = null;
		if (holes instanceof Point3d[]) {
			Point3d[] holeArray = (Point3d[])holes;
			holeList = Collections.singletonList(holeArray);
		} else if (holes instanceof List) {
			holeList = (List)holes;
		}
		PolyInfo info = createExtrusionPolyInfo(profile, holeList, route);
		return createGeometryArray(info,
				(holeList != null) && Triangulation.usesJava3dTriangulation(profile.length, holeList.size()));
	}

	/**
	 * With holes, caps are built separately: the outer body faces outward, and each hole body is
	 * reversed so its walls face into the hole.
	 */
	private void addExtrusion(PolyInfo polyInfo, Point3f[] fixedProfile, Point3f[][] fixedHoles, Point3f[] fixedRoute) {
		Point3f[][] extrusionProfiles = getExtrusionProfiles(fixedProfile, fixedRoute);
		if (fixedHoles == null) {
			addExtrusionPolygons(polyInfo, extrusionProfiles, true, true, true, false);
		} else {
			addExtrusionPolygons(polyInfo, extrusionProfiles, false, false, true, false);
			Point3f[][] startCapHoles = new Point3f[fixedHoles.length][];
			Point3f[][] endCapHoles = new Point3f[fixedHoles.length][];
			for (int i=0; i<fixedHoles.length; ++i) {
				Point3f[] holeProfile = fixedHoles[i];
				Point3f[][] extrusionHoleProfiles = getExtrusionProfiles(holeProfile, fixedRoute);
				startCapHoles[i] = extrusionHoleProfiles[0];
				endCapHoles[i] = extrusionHoleProfiles[extrusionHoleProfiles.length - 1];
				addExtrusionPolygons(polyInfo, extrusionHoleProfiles, false, false, true, true);
			}
			// Both cap-hole arrays have fixedHoles.length entries.
			int numHoles = Math.max(startCapHoles.length, endCapHoles.length);
			// Java 3D triangulates caps that carry holes as contours; otherwise Triangulation
			// splits each cap into separate triangles.
			if (numHoles <= 0 || Triangulation.usesJava3dTriangulation(extrusionProfiles[0].length, numHoles)) {
				// The start cap is reversed so it faces opposite the end cap.
				Poly startCap = new Poly(extrusionProfiles[0], startCapHoles, true);
				Poly endCap = new Poly(extrusionProfiles[extrusionProfiles.length - 1], endCapHoles, false);
				polyInfo.addPoly(startCap);
				polyInfo.addPoly(endCap);
			} else {
				addTriangulatedPolygon(polyInfo, startCapHoles, extrusionProfiles[0], true);
				addTriangulatedPolygon(polyInfo, endCapHoles, extrusionProfiles[extrusionProfiles.length - 1], false);
			}
		}
	}

	/**
	 * Triangulates the outer bound minus the given holes and adds each triangle as its own
	 * three-point Poly, reversed when requested.
	 */
	private void addTriangulatedPolygon(PolyInfo polyInfo, Point3f[][] startCapHoles,
			Point3f[] outerBound, boolean reversed) {
		List<Vec3> outerBoundVecs = GeomUtils.toVec3ListF(Arrays.asList(outerBound));
		List<List<Vec3>> holesVecs = Arrays.asList(startCapHoles).stream()
				.map(poly -> GeomUtils.toVec3ListF(Arrays.asList(poly)))
				.collect(Collectors.toList());
		List<Vec3[]> triangles = new ArrayList<>();
		Triangulation.triangulate(outerBoundVecs, holesVecs, triangles);
		for (Vec3[] tri : triangles) {
			Point3f[] trif = {new Point3f(tri[0]), new Point3f(tri[1]), new Point3f(tri[2])};
			Poly capTri = new Poly(trif, null, reversed);
			polyInfo.addPoly(capTri);
		}
	}
	
	/**
	 * True for a two-point route that starts at the origin and ends on the z axis; such a route
	 * needs only a translation, no rotation.
	 */
	private boolean isSimpleRoute(final Point3f[] route) {
		return ((route.length == 2) && 
				(route[0].x == 0) && (route[0].y == 0) && (route[0].z == 0) &&
				(route[1].x == 0) && (route[1].y == 0));
	}

	/**
	 * Shoelace sum over x and y only; positive means counter-clockwise seen from +z. For square
	 * (0,0),(1,0),(1,1),(0,1) the terms are 0,1,1,0, so the sum is 2.
	 */
	private boolean isCounterClockWise(Point3f[] profile) {
		float z = 0;
		int n = profile.length;
		int j = 0;
		for (int i=0; i<n; ++i) {
			j = (i + 1) % n;
			z += profile[i].x * profile[j].y - profile[j].x * profile[i].y;
		}
		return z > 0;
	}

	/**
	 * Returns one ring per route point, each ordered counter-clockwise in XY. Simple routes
	 * translate the profile; two-point routes rotate it from the z axis onto the segment; longer
	 * routes mitre it at every joint. Except for simple routes, the first ring holds the caller's
	 * point objects, which are transformed in place.
	 */
	private Point3f[][] getExtrusionProfiles(Point3f[] profile, final Point3f[] route) {
		boolean counterClockWise = isCounterClockWise(profile);
		Point3f[][] profiles = new Point3f[route.length][profile.length];

		if (isSimpleRoute(route)) {
			int k = 0;
			for (int i=0; i<profile.length; ++i) {
				k = counterClockWise ? i : (profile.length - 1 - i);
				profiles[0][i] = profile[k];
				profiles[1][i] = new Point3f(profile[k]);
				profiles[1][i].add(route[1]);
			}
			return profiles;
		} 

		// Ring 0 shares the input points and the others are copies, so moving one ring cannot move
		// another.
		for (int i=0; i<route.length; ++i) {
			int k = 0;
			for (int j=0; j<profile.length; ++j) {
				k = counterClockWise ? j : (profile.length - 1 - j);

				if (i == 0) {
					profiles[i][j] = profile[k];
				} else {
					profiles[i][j] = new Point3f(profile[k]);
				}
			}
		}

		if (route.length == 2) {
			//Straight route: rotate the profile from the z axis to the route direction.
			Transform3D currentRotation = new Transform3D();
			Transform3D cumulativeRotation = new Transform3D();
			AxisAngle4f axisAngle = new AxisAngle4f();
			Vector3f routeVec1 = new Vector3f(0, 0, 1);
			Vector3f routeVec2 = new Vector3f();
			Vector3f axis = new Vector3f();

			for (int i=0; i<route.length; i++) {
				boolean isId = false;
				if (i != (route.length-1)) {
					routeVec2.sub(route[i+1], route[i]);
					routeVec2.normalize();

					if (i > 0) {
						routeVec1.sub(route[i], route[i-1]);
						routeVec1.normalize();
					}

					// The axis is the negated cross of the direction with z. For route
					// (0,0,0)→(1,0,0) it is (0,1,0) with angle π/2, which turns z into +x.
					axis.cross(routeVec2, routeVec1);
					axis.normalize();
					axis.negate();

					float angle = (float) Math.acos(routeVec2.dot(routeVec1));
					if (Math.abs(angle) > F_EPSILON) {
						axisAngle.set(axis, angle);
					}
					// A NaN axis (direction parallel to z) or a near-zero angle leaves the
					// rotation unchanged; the last route point reuses the accumulated rotation.
					if (Float.isNaN(axis.x) || (Math.abs(angle) < 0.0001f) || Float.isNaN(axisAngle.x)) {
						isId = true;
					}
				} else {
					isId = true;
				}

				if (!isId) {
					currentRotation.setRotation(axisAngle);
					// The new rotation is applied after those already accumulated.
					cumulativeRotation.mul(currentRotation, cumulativeRotation);
				}

				for (int j=0; j<profile.length; ++j) {
					cumulativeRotation.transform(profiles[i][j]);
					profiles[i][j].add(route[i]);
				}
			}

			return profiles;
		} 

		// A route whose last point is within 0.01 of its first is treated as closed, so both ends
		// share one mitre plane.
		boolean isCyclicRoute = route[0].epsilonEquals(route[route.length - 1], 0.01f);

		Vector3f vec1 = new Vector3f();
		Vector3f vec2 = new Vector3f();
		Vector3f vec3 = new Vector3f();
		Vector3f axis = new Vector3f();
		Vector3f firstNormal = new Vector3f();
		Vector3f normal = new Vector3f();

		if (isCyclicRoute) {
			vec1.sub(route[0], route[route.length - 2]);
			vec1.normalize();
			firstNormal.set(vec1);
			vec2.sub(route[0], route[1]);
			vec2.normalize();
			vec3.add(vec1, vec2);
			float len = vec3.length();
			if (len > 0.01) {
				vec3.scale(1.0f / len);
				axis.cross(vec1, vec2);
				axis.normalize();
				firstNormal.cross(vec3, axis);
			}
		} else {
			firstNormal.sub(route[1], route[0]);
		}
		firstNormal.normalize();

		// Places the first ring using the transform SolidOps builds from the start point and first
		// normal.
		Transform3D transform = SolidOps.createTransform(new Point3d(route[0]), new Point3d(firstNormal));
		for (int j=0; j<profiles[0].length; ++j) {
			transform.transform(profiles[0][j]);
		}

		// move each profile along the route onto the plane at the next route point

		for (int i=1; i<route.length; ++i) {
			vec1.sub(route[i], route[i - 1]);
			vec1.normalize();

			normal.set(vec1);

			if (i < route.length - 1) {
				vec2.sub(route[i], route[i + 1]);
				vec2.normalize();
				// vec1 is the incoming direction and vec2 points back from the next point. For an
				// incoming (1,0,0) and outgoing (0,1,0), the normal is (1/√2, 1/√2, 0), bisecting
				// the turn. On a straight run vec3 is near zero and the normal stays the incoming
				// direction.
				vec3.add(vec1, vec2);
				float len = vec3.length();
				if (len > 0.01) {
					vec3.scale(1.0f / len);
					axis.cross(vec1, vec2);
					axis.normalize();
					normal.cross(vec3, axis);
				}
			} else if (isCyclicRoute) {
				normal.set(firstNormal);
			}
			normal.normalize();

			boolean uTurn = false;
			// A joint normal almost perpendicular to the incoming segment, with the outgoing
			// segment doubling back, marks a U-turn. There the previous ring is shifted by the
			// segment length and its point order reversed.
			if ((Math.abs(vec1.dot(normal)) < 0.05) && (vec1.dot(vec2) > 0)) {
				uTurn = true;
			}

			for (int j=0; j<profiles[i].length; ++j) {
				if (uTurn) {
					float dist = route[i - 1].distance(route[i]);
					profiles[i][profiles[i].length - j - 1].scaleAdd(dist, vec1, profiles[i - 1][j]);
				} else {
					float dist = GeomUtils.pointPlaneProjectedDistanceSigned(profiles[i - 1][j], vec1, route[i], normal);
					profiles[i][j].scaleAdd(dist, vec1, profiles[i - 1][j]);
				}
			}
		}

		return profiles;
	}

	/**
	 * With fewer than two rings nothing is added. Body quads join point j and the next point
	 * (wrapping to 0) on ring i to the same points on ring i+1; a four-point profile over two
	 * rings gives four quads.
	 */
	private void addExtrusionPolygons(PolyInfo polyInfo, Point3f[][] profiles, boolean startCap, boolean endCap, boolean body, boolean bodyReversed) {
		if (profiles.length < 2) {
			return;
		}

		// add body, if requested
		if (body) {
			int profileLength = profiles[0].length;
			for (int i=0; i<profiles.length-1; ++i) {
				for (int j=0; j<profileLength; ++j) {
					int jj = j + 1;
					if (jj == profileLength) {
						jj = 0;
					}
					Point3f[] quad = {
							profiles[i][j],
							profiles[i][jj],
							profiles[i+1][jj],
							profiles[i+1][j]
					};
					Poly quadPoly = new Poly(quad, null, bodyReversed);
					polyInfo.addPoly(quadPoly);
				}
			}
		}
		
		// add start cap, if requested
		if (startCap) {
			// The start cap is reversed so it faces against the extrusion direction and the end
			// cap with it.
			Poly cap = new Poly(profiles[0], null, true);
			polyInfo.addPoly(cap);
		}

		// add end cap, if requested
		if (endCap) {
			Poly cap = new Poly(profiles[profiles.length-1], null, false);
			polyInfo.addPoly(cap);
		}
	}

	/**
	 * Converts to float points. With more than three points, a last point within D_EPSILON of the
	 * first is dropped, so a closed square of five points yields four. Two points become the
	 * degenerate ring p0, p1, p0.
	 */
	private Point3f[] fixProfile(final Point3d[] profile) {
		if ((profile == null) || (profile.length < 2)) {
			// if there is no profile, or if profile consists of just one
			// single point, return null
			return null;
		}
		int profileLen = profile.length;
		if ((profile.length > 3) && (profile[0].epsilonEquals(profile[profile.length - 1], D_EPSILON))) {
			profileLen--; // remove last point as it coincides with first
		}
		if (profile.length == 2) {
			return new Point3f[] {
					new Point3f((float) profile[0].x, (float) profile[0].y, (float) profile[0].z),
					new Point3f((float) profile[1].x, (float) profile[1].y, (float) profile[1].z),
					new Point3f((float) profile[0].x, (float) profile[0].y, (float) profile[0].z)
			};
		}
		Point3f[] fixed = new Point3f[profileLen];
		for (int i=0; i<profileLen; i++) {
			fixed[i] = new Point3f((float)profile[i].x, (float)profile[i].y, (float)profile[i].z);
		}
		return fixed;
	}

	/**
	 * Removes points exactly equal to the last kept point, nulling them in the input array.
	 * [A,A,B,B,C] becomes [A,B,C]. At least two points remain, so [A,A,A] becomes A and a copy of
	 * A.
	 */
	private Point3f[] filterEqual(Point3f[] points) {
		if (points.length <= 2) {
			// no reason to filter
			return points;
		}
		
		// determine null count (to decide if filtered array needs to be created)
		int nNulls = 0;
		int lastOk = 0;
		for (int current=1; current<points.length; ++current) {
			if (points[lastOk].equals(points[current])) {
				points[current] = null;
				nNulls++;
			} else {
				lastOk = current;
			}
		}
		if (nNulls > 0) {
			// create filtered array
			Point3f[] newPoints = new Point3f[Math.max(2, points.length - nNulls)];
			int j = 0;
			for (int i=0; i<points.length; ++i) {
				if (points[i] != null) {
					newPoints[j++] = points[i];
				}
			}
			if ((newPoints.length == 2) && (newPoints[1] == null)) {
				// special case: only two points and these are equal -> copy first point to second
				newPoints[1] = new Point3f(newPoints[0]);
			}
			points = newPoints;
		}
		return points;
	}
	
	/**
	 * Returns null for a missing route or one with fewer than two points.
	 */
	private Point3f[] fixRoute(final Point3d[] route) {
		if ((route != null) && (route.length >= 2)) {
			// convert to float points
			Point3f[] fixed = new Point3f[route.length];
			for (int i=0; i<fixed.length; i++) {
				fixed[i] = new Point3f((float)route[i].x, (float)route[i].y, (float)route[i].z);
			}
			// filter duplicate points from the route
			fixed = filterEqual(fixed);
			// A two-point route straight down the z axis has its ends swapped: (0,0,5)→(0,0,2)
			// becomes (0,0,2)→(0,0,5).
			if (fixed.length == 2) {
				// special case: if only two points are left (in reverse order) -> reverse the points
				Vector3f v = new Vector3f();
				v.sub(fixed[1], fixed[0]); // vector from first to second
				if ((v.x == 0) && (v.y == 0) && (v.z < 0)) {
					// pointing downwards; reverse
					fixed[0].set(fixed[1]);
					fixed[1].sub(fixed[1], v);
				}
			}
			return fixed;
		}
		return null;
	}

	/**
	 * Each list element must be a Point3d[]; rings with fewer than two points are dropped, and
	 * null is returned when none remain.
	 */
	private Point3f[][] fixProfiles(final List profiles) {
		if ((profiles == null) || (profiles.size() == 0)) {
			return (Point3f[][]) null;
		}
		ArrayList fixedProfiles = new ArrayList(profiles.size());
		for (int i=0; i<profiles.size(); i++) {
			Point3f[] fixedProfile = fixProfile((Point3d[])profiles.get(i));
			if (fixedProfile != null) {
				fixedProfiles.add(fixedProfile);
			}
		}
		if (fixedProfiles.isEmpty()) {
			return (Point3f[][]) null;
		}
		Point3f[][] fixed = (Point3f[][])fixedProfiles.toArray(new Point3f[fixedProfiles.size()][]);
		return fixed;
	}

	/**
	 * Returns profiles without intersecting holes
	 * 
	 * @param fixedProfile
	 * @param fixedHoles
	 * @return profile
	 */
	private Point3f[][] modifyProfile(Point3f[] fixedProfile, Point3f[][] fixedHoles) {
		// Subtraction happens only when an outline edge crosses a hole edge; holes lying fully
		// inside stay separate for the caps. The result may split into several pieces, all at z=0.
		if (profileIntersectsHoles(fixedProfile, fixedHoles)) {
			Area profileArea = profileToArea(fixedProfile);
			for (int i=0; i<fixedHoles.length; ++i) {
				Area holeArea = profileToArea(fixedHoles[i]);
				profileArea.subtract(holeArea);
			}
			if (profileArea.isEmpty()) {
				// nothing left after subtracting the holes; keep the original profile
				return new Point3f[][] {fixedProfile};
			} 
			return areaToProfiles(profileArea);
		}
		return new Point3f[][] {fixedProfile};
	}
	
	private boolean profileIntersectsHoles(Point3f[] profile, Point3f[][] holes) {
		List<Vec3> poly = GeomUtils.toVec3ListF(Arrays.asList(profile));
		List<List<Vec3>> polys = Arrays.asList(holes).stream()
				.map(hole -> GeomUtils.toVec3ListF(Arrays.asList(hole)))
				.collect(Collectors.toList());
		// Edge crossings are tested with a 0.001 tolerance.
		return Polygon3dUtils.polygonEdgeIntersectsPolygonEdges(poly, polys, 0.001);
	}
	
	/**
	 * Returns holes without intersections each other and without holes 
	 * outside the profile
	 * Note: Profile does not have to be modified yet
	 * 
	 * @param modifiedProfile
	 * @param fixedHoles
	 * @return holes
	 */
	private Point3f[][] modifyHoles(Point3f[] modifiedProfile, Point3f[][] fixedHoles) {
		// Holes that are all inside the profile and do not cross each other are returned
		// unchanged, keeping their z values.
		if (!holesOutsideProfile(modifiedProfile, fixedHoles) && !holesIntersect(fixedHoles)) {
			return fixedHoles;
		}
		
		Area profileArea = profileToArea(modifiedProfile);
		Area holesArea = new Area();
		for (int i=0; i<fixedHoles.length; ++i) {
			holesArea.add(profileToArea(fixedHoles[i]));
		}
		holesArea.intersect(profileArea);
		
		// doing this in this order means that intersecting holes will be merged, but will not be
		// merged outside profile (which prevents covering profile..)
		profileArea.subtract(holesArea);
		if (profileArea.isEmpty()) {
			// no need to return holes if profile is not visible
			return new Point3f[][] {};
		} 
		return areaToProfiles(holesArea);
	}

	private boolean holesIntersect(Point3f[][] holes) {
		List<List<Vec3>> polys = Arrays.asList(holes).stream()
				.map(poly -> GeomUtils.toVec3ListF(Arrays.asList(poly)))
				.collect(Collectors.toList());
		return Polygon3dUtils.polygonsEdgesIntersect(polys, 0.001);
	}

	private boolean holesOutsideProfile(Point3f[] modifiedProfile, Point3f[][] fixedHoles) {
		List<Vec3> profileDouble = GeomUtils.toVec3ListF(Arrays.asList(modifiedProfile));
		
		// break this if hole is outside profile
		for (Point3f[] hole : fixedHoles) {
			List<Vec3> holeDouble = GeomUtils.toVec3ListF(Arrays.asList(hole));
			if (!Polygon3dUtils.polygonInPolygon(holeDouble, profileDouble)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts a profile to an AWT area using its x and y coordinates.
	 * 
	 * @param profile
	 * @return area
	 */
	private Area profileToArea(Point3f[] profile) {
		// The non-zero winding rule fills the outline regardless of its direction; z is ignored.
		GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, profile.length);
		path.moveTo(profile[0].x, profile[0].y);
		for (int i=1; i<profile.length; i++) {
			path.lineTo(profile[i].x, profile[i].y);
		}
		path.closePath();
		return new Area(path);
	}

	/**
	 * Converts the closed subpaths of an area to profiles in the xy-plane.
	 * Note: Only profiles with more than two points that are not
	 * counter-clockwise are returned.
	 * 
	 * @param awtArea
	 * @return profiles
	 */
	private Point3f[][] areaToProfiles(Area awtArea) {
		// Only move and line segments are read, since the areas here come from straight-line
		// paths; the six-float buffer is what currentSegment requires.
		ArrayList profiles = new ArrayList();
		ArrayList profile = new ArrayList();
		PathIterator pi = awtArea.getPathIterator(null);
		float[] points = new float[6];
		while (!pi.isDone()) {
			int type = pi.currentSegment(points);
			if ((type == PathIterator.SEG_MOVETO) || (type == PathIterator.SEG_LINETO)) {
				profile.add(new Point3f(points[0], points[1], 0));
			} else if (type == PathIterator.SEG_CLOSE) {
				if (profile.size() > 0) {
					// A closing point repeating the first within F_EPSILON is dropped so the ring
					// is not closed twice.
					if(((Point3f)profile.get(0)).epsilonEquals((Point3f)profile.get(profile.size()-1), F_EPSILON)) {
						profile.remove(profile.size()-1);
					}
					if (profile.size() > 2) {
						Point3f[] profileArray = (Point3f[])profile.toArray(new Point3f[profile.size()]);
						if (!isCounterClockWise(profileArray)) {
							profiles.add(profileArray);
						}
					}
					profile.clear();
				}
			}	
			pi.next();
		} 
		return (Point3f[][])profiles.toArray(new Point3f[profiles.size()][]);
	}

	/**
	 * Accumulates polygons while tracking totals, so the three getters can size their arrays up
	 * front. They flatten in the same order, so strips and contours line up with coordinates. One
	 * polygon with a four-point outline and a three-point hole gives 7 coordinates, strips {4,3}
	 * and contours {2}.
	 */
	private static class PolyInfo {
		private int nStrips = 0;
		private int nPoints = 0;
		private final ArrayList<Poly> polys = new ArrayList<Poly>();

		private void addPoly(Poly poly) {
			polys.add(poly);
			nStrips++;
			nPoints += poly.outer.length;
			if (poly.holes != null) {
				nStrips += poly.holes.length;
				for (int i=0; i<poly.holes.length; ++i) {
					nPoints += poly.holes[i].length;
				}
			}
		}

		private Point3f[] getCoordinates() {
			Point3f[] points = new Point3f[nPoints];
			int index = 0;
			for (int i=0; i<polys.size(); i++) {
				Poly poly = polys.get(i);
				System.arraycopy(poly.outer, 0, points, index, poly.outer.length);
				index += poly.outer.length;
				if (poly.holes != null) {
					for (int j=0; j<poly.holes.length; ++j) {
						System.arraycopy(poly.holes[j], 0, points, index, poly.holes[j].length);
						index += poly.holes[j].length;
					}
				}
			}
			return points;
		}

		private int[] getStripCounts() {
			int[] strips = new int[nStrips];
			int index = 0;
			for (int i=0; i<polys.size(); i++) {
				Poly poly = polys.get(i);
				strips[index++] = poly.outer.length;
				if (poly.holes != null) {
					for (int j=0; j<poly.holes.length; ++j) {
						strips[index++] = poly.holes[j].length;
					}
				}
			}
			return strips;
		}

		private int[] getCountourCounts() {
			int[] countours = new int[polys.size()];

			for (int i=0; i<polys.size(); i++) {
				Poly poly = polys.get(i);
				// Counts the outline once, plus one per hole.
				countours[i]++;
				if (poly.holes != null) {
					countours[i] += poly.holes.length;
				}
			}
			return countours;
		}

		public int getPolygonCount() {
			return polys.size();
		}
	}

	/**
	 * Outline with optional holes. Reversing copies the arrays in reverse order (sharing the point
	 * objects) to flip winding; otherwise the given arrays are kept as they are.
	 */
	private static class Poly {
		private final Point3f[] outer;
		private final Point3f[][] holes;

		private Poly(Point3f[] outer, Point3f[][] holes, boolean reversed) {
			if (reversed) {
				this.outer = reverse(outer);
				if (holes != null) {
					this.holes = new Point3f[holes.length][];
					for (int i=0; i<holes.length; i++) {
						this.holes[i] = reverse(holes[i]);
					}
				} else {
					this.holes = null;
				}
			} else {
				this.outer = outer;
				this.holes = holes;
			}
		}

		private Point3f[] reverse(Point3f[] array) {
			Point3f[] result = new Point3f[array.length];
			int j = array.length - 1;
			for (int i=0; i<array.length; i++) {
				result[j--] = array[i];
			}
			return result;
		}
	}
	
	/**
	 * Returns outline edges as consecutive point pairs, or null when none remain. Only triangles
	 * whose unit normal has absolute dot product below 0.9 with planeNormal are used. Each edge is
	 * toggled in the set, so an edge shared by two such triangles with matching normals cancels,
	 * while unpaired edges remain.
	 */
	public static Point3d[] findOutlines(TriangleIterator triangleIterator, Vector3d planeNormal) {
		HashSet<Edge> edgeSet = new HashSet<Edge>(101);

		Point3d p1 = new Point3d();
		Point3d p2 = new Point3d();
		Point3d p3 = new Point3d();
		Vector3d seg12 = new Vector3d();
		Vector3d seg13 = new Vector3d();
		Vector3d normal = new Vector3d();
		Edge tmpEdge = new Edge();

		while (triangleIterator.hasNext()) {
			triangleIterator.next(p1, p2, p3);
			seg12.sub(p2, p1);
			seg13.sub(p3, p1);
			normal.cross(seg13, seg12);
			double lengthSquared = normal.lengthSquared();
			// The cross product's squared length is four times the squared triangle area, so this
			// skips triangles of area 0.5 or less.
			if (lengthSquared > 1) {
				normal.scale(1.0f / (float)Math.sqrt(lengthSquared));

				if (Math.abs(planeNormal.dot(normal)) < 0.9) {
					// collect edges and use matching edges for adjacent triangles 
					tmpEdge.set(normal, p1, p2);
					if (!edgeSet.remove(tmpEdge)) {
						edgeSet.add(new Edge(tmpEdge));
					}
					tmpEdge.set(normal, p2, p3);
					if (!edgeSet.remove(tmpEdge)) {
						edgeSet.add(new Edge(tmpEdge));
					}
					tmpEdge.set(normal, p3, p1);
					if (!edgeSet.remove(tmpEdge)) {
						edgeSet.add(new Edge(tmpEdge));
					}
				}
			}
		}
		Point3d[] coordinates = null;
		if (!edgeSet.isEmpty()) {
			coordinates = new Point3d[edgeSet.size() * 2];
			int i = 0;
			for (Edge edge : edgeSet) {
				coordinates[i++] = edge.p1;
				coordinates[i++] = edge.p2;
			}
		}
		return coordinates;
	}
	
	/**
	 * Variant that keeps only triangles with a right angle, found by a dot product below 0.1 in
	 * absolute value, and collects the two legs at that corner. For a rectangle split along a
	 * diagonal, each half contributes two sides, so the four sides remain and the diagonal is
	 * never added.
	 */
	public static Point3d[] findOutlines(TriangleIterator triangleIterator) {
		HashSet<Edge> edgeSet = new HashSet<Edge>(101);

		Point3d p1 = new Point3d();
		Point3d p2 = new Point3d();
		Point3d p3 = new Point3d();
		Vector3d seg12 = new Vector3d();
		Vector3d seg13 = new Vector3d();
		Vector3d seg23 = new Vector3d();
		Vector3d normal = new Vector3d();
		Edge tmpEdge = new Edge();

		while (triangleIterator.hasNext()) {
			triangleIterator.next(p1, p2, p3);
			
			// check angles to find rectangular zones
			seg12.sub(p2, p1);
			seg13.sub(p3, p1);
			seg23.sub(p3, p2);
			boolean p1IsRight = (Math.abs(seg12.dot(seg13)) < 0.1);
			// The tests are exclusive: once one corner is taken as right, the later corners are
			// not tested.
			boolean p2IsRight = p1IsRight ? false : (Math.abs(seg12.dot(seg23)) < 0.1);
			boolean p3IsRight = (p1IsRight || p2IsRight) ? false : (Math.abs(seg13.dot(seg23)) < 0.1);

			if (!p1IsRight && !p2IsRight && !p3IsRight) {
				// no rectangular zones found -> proceed
				continue;
			}

			// calculate normal, skip degenerate triangles
			normal.cross(seg13, seg12);
			double lengthSquared = normal.lengthSquared();
			if (lengthSquared > 1) {
				normal.scale(1.0f / (float)Math.sqrt(lengthSquared));

				// collect edges and use matching edges for adjacent triangles 
				if (p1IsRight || p2IsRight) {
					tmpEdge.set(normal, p1, p2);
					if (!edgeSet.remove(tmpEdge)) {
						edgeSet.add(new Edge(tmpEdge));
					}
				}
				if (p2IsRight || p3IsRight) {
					tmpEdge.set(normal, p2, p3);
					if (!edgeSet.remove(tmpEdge)) {
						edgeSet.add(new Edge(tmpEdge));
					}
				}
				if (p3IsRight || p1IsRight) {
					tmpEdge.set(normal, p3, p1);
					if (!edgeSet.remove(tmpEdge)) {
						edgeSet.add(new Edge(tmpEdge));
					}
				}
			}
		}
		Point3d[] coordinates = null;
		if (!edgeSet.isEmpty()) {
			coordinates = new Point3d[edgeSet.size() * 2];
			int i = 0;
			for (Edge edge : edgeSet) {
				coordinates[i++] = edge.p1;
				coordinates[i++] = edge.p2;
			}
		}
		return coordinates;
	}

	/**
	 * Undirected edge key tagged with its facet normal. Equality allows 0.01 on the normal and 0.5
	 * on each endpoint coordinate.
	 */
	private static final class Edge {
		private final Vector3d n = new Vector3d();
		private final Point3d p1 = new Point3d();
		private final Point3d p2 = new Point3d();

		private Edge() {
		}

		private Edge(Edge other) {
			this.n.set(other.n);
			this.p1.set(other.p1);
			this.p2.set(other.p2);
		}
		
		private void set(Vector3d n, Point3d p1, Point3d p2) {
			this.n.set(n);
			// The normal is negated when any component is negative, so opposite-facing copies of
			// one facet can match.
			if ((this.n.x < 0) || (this.n.y < 0) || (this.n.z < 0)) {
				this.n.negate();
			}
			// Endpoints are ordered by their hash value, so p1→p2 and p2→p1 produce the same edge.
			if (GeometryCache.getHashValue(p1, 31L) < GeometryCache.getHashValue(p2, 31L)) {
				this.p1.set(p1);
				this.p2.set(p2);
			} else {
				this.p1.set(p2);
				this.p2.set(p1);
			}
		}

		@Override
		public int hashCode() {
			long result = 31;
			result = GeometryCache.getHashValue(n, result);
			result = GeometryCache.getHashValue(p1, result);
			result = GeometryCache.getHashValue(p2, result);
			return (int)result;
		}
		
		@Override
		public boolean equals(Object obj) {
			Edge other = (Edge)obj;
			return this.n.epsilonEquals(other.n, 0.01) &&
					this.p1.epsilonEquals(other.p1, 0.5) &&
					this.p2.epsilonEquals(other.p2, 0.5);
		}
		
		@Override
		public String toString() {
			return p1.toString() + " - " + p2.toString(); 
		}
	}
	
	/**
	 * Ranks triangles by area and copies the coordinates and normals of the first nSortVertices/3
	 * into GEOMETRY_INFO. Triangle i reads vertex slots 3i to 3i+2, so GEOMETRY_INFO must hold one
	 * unshared vertex triple per triangle, in the same order as ta. The caller rebuilds the array
	 * afterwards.
	 */
	private void sortTriangleArray(TriangleArray ta, int nSortVertices, boolean dropSmall) {
		int nSortTriangles = nSortVertices / 3;
		
		// determine areas for triangles
		TriangleIterator iter = new Java3dTriangleIterator(ta, null);
		Triangle[] triangles = new Triangle[iter.size()];
		int i = 0;
		while (iter.hasNext()) {
			triangles[i] = new Triangle(iter, i);
			i++;
		}

		// sort the largest ones to the beginning
		Utils.nthElement(triangles, 0, nSortTriangles, triangles.length, Triangle.COMPARATOR);

		// keep only the largest ones
		Point3f[] coordinates = GEOMETRY_INFO.getCoordinates();
		Vector3f[] normals = GEOMETRY_INFO.getNormals();
		if (coordinates != null) {
			Point3f[] coordinatesSorted = new Point3f[dropSmall ? nSortVertices : coordinates.length];
			int nTriangles = dropSmall ? nSortTriangles : triangles.length;
			int j = 0; int k = 0;
			for (int i1=0; i1<nTriangles; ++i1) {
				k = triangles[i1].index * 3;
				coordinatesSorted[j++] = coordinates[k++];
				coordinatesSorted[j++] = coordinates[k++];
				coordinatesSorted[j++] = coordinates[k];
			}
			GEOMETRY_INFO.setCoordinates(coordinatesSorted);
		}
		if (normals != null) {
			int nTriangles = dropSmall ? nSortTriangles : triangles.length;
			Vector3f[] normalsSorted = new Vector3f[dropSmall ? nSortVertices : normals.length];
			int j = 0; int k = 0;
			for (int i1=0; i1<nTriangles; ++i1) {
				k = triangles[i1].index * 3;
				normalsSorted[j++] = normals[k++];
				normalsSorted[j++] = normals[k++];
				normalsSorted[j++] = normals[k];
			}
			GEOMETRY_INFO.setNormals(normalsSorted);
		}
	}

	/**
	 * Sort key for one triangle. The scratch points and vectors are static, so construction relies
	 * on callers being serialized, as the GEOMETRY_INFO lock does for every caller of
	 * getGeometryArray.
	 */
	private static final class Triangle {
		private static final Point T1 = new Point();
		private static final Point T2 = new Point();
		private static final Point T3 = new Point();
		private static final Vector3d N = new Vector3d();
		private static final Vector3d N1 = new Vector3d();
		private static final Vector3d N2 = new Vector3d();
		
		private final double area;
		private final int index;
		
		/**
		 * Orders larger areas first; equal areas compare as 0.
		 */
		private static final Comparator<Triangle> COMPARATOR = new Comparator<Triangle>() {
			@Override
			public int compare(Triangle t1, Triangle t2) {
				if (t1.area == t2.area) {
					return 0;
				}
				return (t1.area > t2.area) ? -1 : 1;
			}
		};
		
		private Triangle(TriangleIterator iter, int index) {
			iter.next(T1, T2, T3);
			N1.sub(T2, T1); N2.sub(T3, T1);
			N.cross(N1, N2);
			// Stores the squared cross-product length, which is four times the squared area; it
			// preserves the area ordering without a square root.
			area = N.lengthSquared();
			this.index = index;
		}
		
		@Override
		public String toString() {
			// The printed value is the cross-product length, twice the triangle's area, truncated.
			return (long)Math.sqrt(area) + " " + index;
		}
	}

	public GeometryArray createGeometryArray(float[] coordinates, int[] stripCounts, 
			int[] countourCounts, Transform3D texCoordTransform) {
		return createGeometryArray(coordinates, stripCounts, countourCounts, texCoordTransform, Integer.MAX_VALUE);
	}

	public GeometryArray createGeometryArray(float[] coordinates, int[] stripCounts,
			int[] countourCounts, Transform3D texCoordTransform, int nSortVertices) {
		return createGeometryArray(coordinates, null, stripCounts, countourCounts, texCoordTransform, nSortVertices);
	}
	
	/**
	 * Coordinates are flat xyz floats, so the triangle check uses nine floats per triangle: 18
	 * floats are six vertices, two triangles. Colors are applied only at four floats (RGBA) per
	 * vertex, 24 for those six vertices.
	 */
	public GeometryArray createGeometryArray(float[] coordinates, float[] colors, int[] stripCounts,
			int[] countourCounts, Transform3D texCoordTransform, int nSortVertices) {
        GeometryArray ga = null;
        synchronized (GEOMETRY_INFO) {
        	boolean onlyTriangles = (coordinates.length % 9 == 0);
        	if (onlyTriangles && (stripCounts != null)) {
        		for (int i=0; i<stripCounts.length; ++i) {
        			if (stripCounts[i] != 3) {
        				onlyTriangles = false;
        				break;
        			}
        		}
        	}
        	GEOMETRY_INFO.reset(onlyTriangles ? GeometryInfo.TRIANGLE_ARRAY : GeometryInfo.POLYGON_ARRAY);
	        GEOMETRY_INFO.setCoordinates(coordinates);
	        if ((colors != null) && (colors.length/4 == coordinates.length/3)) {
		        GEOMETRY_INFO.setColors4(colors);
	        }
        	if (!onlyTriangles) {
		        GEOMETRY_INFO.setStripCounts(stripCounts);
        	}
	        if (texCoordTransform != null) {
		        GEOMETRY_INFO.setTextureCoordinateParams(1, 2);
	        	Point3f tmp = new Point3f();
		        // one texture coordinate per vertex (three floats)
		        TexCoord2f[] texCoordinates = new TexCoord2f[coordinates.length / 3];
		        for (int i=0; i<texCoordinates.length; ++i) {
		        	tmp.set(coordinates[3 * i], coordinates[3 * i + 1], coordinates[3 * i + 2]);
		        	texCoordTransform.transform(tmp);
		        	tmp.clamp(0, 1);
		        	texCoordinates[i] = new TexCoord2f(tmp.x, tmp.y);
		        }
		        GEOMETRY_INFO.setTextureCoordinates(0, texCoordinates);
	        }
	        if ((countourCounts != null) && !onlyTriangles) {
		        GEOMETRY_INFO.setContourCounts(countourCounts);
	        }
	        NORMAL_GENERATOR.generateNormals(GEOMETRY_INFO);
	        ga = getGeometryArray(nSortVertices);
	        GEOMETRY_INFO.reset(GeometryInfo.TRIANGLE_ARRAY);
        }
        return ga;
	}
	
	/**
	 * Gives all three vertices of a triangle the same unit face normal, using (0,0,1) for a
	 * degenerate triangle; the coordinate count must be a multiple of nine.
	 */
	private float[] generateSimpleNormals(float[] coordinates) {
		float[] normals = new float[coordinates.length];
		Point3f p0 = new Point3f();
		Point3f p1 = new Point3f();
		Point3f p2 = new Point3f();
		Vector3f n = new Vector3f();
		int i = 0, j = 0;
		while (i < coordinates.length) {
			p0.set(coordinates[i++], coordinates[i++], coordinates[i++]);
			p1.set(coordinates[i++], coordinates[i++], coordinates[i++]);
			p2.set(coordinates[i++], coordinates[i++], coordinates[i++]);
			GeomUtils.triangleCrossProduct(p0, p1, p2, n);
			float len = n.length();
			if (len > 0) {
				n.scale(1.0f / len);
			} else {
				n.set(0, 0, 1);
			}
			normals[j++] = n.x;
			normals[j++] = n.y;
			normals[j++] = n.z;
			normals[j++] = n.x;
			normals[j++] = n.y;
			normals[j++] = n.z;
			normals[j++] = n.x;
			normals[j++] = n.y;
			normals[j++] = n.z;
		}
		return normals;
	}
}
