/*
 * Stores a boundary-representation shell as flat arrays: vertex coordinates, the vertex count of
 * each strip, the strip count of each contour (outer boundary plus its holes) and optional
 * per-vertex colors. Setters fill these arrays from BrepInfo, point lists or raw triangles and
 * reset the cached geometry hash. When display geometry is built, contours with too many holes are
 * trimmed. Decomposed plates and curtain walls are capped in vertex count and rebuilt as plain
 * triangles, and very large uncolored geometry can be simplified. Custom deserialization converts
 * older stream formats into the current arrays.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.geometry.brep.BrepInfo;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.structure.SPlate;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dPointIterator;
import com.renlerex.sai.geometry.IBrep;
import com.renlerex.sai.geometry.IPolygon;
import com.renlerex.sai.geometry.IShell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * BoundaryRepresentation contains the brep information in a compact form.
 * 
 */
public class BoundaryRepresentation extends GEntity implements IBrep, IShell {

	static final long serialVersionUID = 7120257597710215422L;

	private static final String TYPE = "BoundaryRepresentation";

	/**
	 * Each limit can be overridden by a system property; a non-numeric value makes
	 * Integer.parseInt throw and class initialization fail.
	 */
	private static final int MAX_HOLE_COUNT = Integer.parseInt(System.getProperty("max-hole-count", "500"));
	private static final int PLATE_TRIANGLE_COUNT = Integer.parseInt(System.getProperty("max-plate-triangles", "3000"));
	private static final int CURTAIN_WALL_TRIANGLE_COUNT = Integer.parseInt(System.getProperty("max-curtain-wall-triangles", "10000"));

	/**
	 * With the default of 1000000000 vertices, simplification only happens when a property lowers
	 * this threshold.
	 */
	private static final int SIMPLIFY_VERTEX_COUNT = Integer.parseInt(System.getProperty("simplify-geometry-count", "1000000000"));
	private static final int SIMPLIFY_VERTEX_TARGET = Integer.parseInt(System.getProperty("simplify-geometry-target", "100000"));

	private float vertices[] = null; // vertex positions (x1,y1,z1,x2,y2,z2,x3,...)
	private int[] strips = null; // size of every triangle strip (how many vertices)
	private int[] contours = null; // size of every contour (how many strips)
	private float colors[] = null; // four color components per vertex, or null
	private static final int VERSION_5_COLORS = 5;
	/**
	 * Format version read from the stream; readObject picks its decoding path from it and then
	 * sets it to 5, so every later write uses the current format.
	 */
	private int versionOnStream = VERSION_5_COLORS;

	public BoundaryRepresentation() {
		super(null, TYPE);
	}

	public BoundaryRepresentation(Entity parent) {
		super(parent, TYPE);
	}

	/**
	 * The BrepInfo is validated and fixed before copying. Colors are assigned last; setPolygons
	 * leaves the colors field untouched.
	 */
	public void set(BrepInfo brep) {
		brep.validateAndFix(); // Make sure that the BREP is okay
		setPolygons(brep.getPointList(), brep.getStripList(), brep.getContourList());
		setImportedMaterialInfo(brep.getMaterialInfo());
		colors = brep.getColors();
	}

	protected void setColors(float colors[]) {
		this.colors = colors;
	}

	/**
	 * Only Point3d and Point3f entries are copied, with doubles narrowed to float. Strip and
	 * contour entries must be Numbers. Colors are left as they were.
	 */
	public void setPolygons(List pointList, List stripList, List contourList) {
		vertices = new float[pointList.size() * 3];
		strips = new int[stripList.size()];
		contours = new int[contourList.size()];
		int j = 0;
		for (int i = 0; i < pointList.size(); i++) {
			Object obj = pointList.get(i);
			if (obj instanceof Point3d) {
				Point3d p = (Point3d) obj;
				vertices[j++] = (float) p.x;
				vertices[j++] = (float) p.y;
				vertices[j++] = (float) p.z;
			} else if (obj instanceof Point3f) {
				Point3f p = (Point3f) obj;
				vertices[j++] = p.x;
				vertices[j++] = p.y;
				vertices[j++] = p.z;
			}
		}

		for (int i = 0; i < strips.length; i++) {
			strips[i] = ((Number) stripList.get(i)).intValue();
		}

		for (int i = 0; i < contours.length; i++) {
			contours[i] = ((Number) contourList.get(i)).intValue();
		}
		resetGeometryHashValue();
	}

	/**
	 * Keeps references to the given strip and contour arrays rather than copying them; setPoints
	 * clears the colors.
	 */
	public void setPolygons(Point3f[] points, int[] strips, int[] contours) {
		setPoints(points);
		this.strips = strips;
		this.contours = contours;
		resetGeometryHashValue();
	}

	/**
	 * Treats the array as independent triangles of nine floats each. For 18 floats this gives two
	 * strips of 3 vertices and two contours of 1 strip. The array is kept by reference and colors
	 * are dropped.
	 */
	public void setTriangles(float vertices[]) {
		this.vertices = vertices;
		strips = new int[vertices.length / 9];
		contours = new int[vertices.length / 9];
		colors = null;
		Arrays.fill(strips, 3);
		Arrays.fill(contours, 1);
		resetGeometryHashValue();
	}

	public String getGeometryData() {
		return "Moi";
	}

	/**
	 * BREP specific methods.
	 */

	public IPolygon[] getFaces() {
		return null;
	}

	/**
	 * Flattens points to x,y,z triples and drops colors, which are laid out per vertex and would
	 * no longer line up.
	 */
	private void setPoints(Point3f[] points) {
		vertices = new float[points.length * 3];
		int j = 0;
		for (int i = 0; i < points.length; i++) {
			vertices[j++] = points[i].x;
			vertices[j++] = points[i].y;
			vertices[j++] = points[i].z;
		}
		colors = null;
	}

	public float[] getPoints() {
		return vertices;
	}

	public int[] getStrips() {
		return strips;
	}

	public float[] getColors() {
		return colors;
	}

	/**
	 * Return the number of polygons: the strip count, or the triangle count when no strips are set.
	 * 
	 * @return polygonNumber
	 */
	public int getPolygonNumber() {
		if (strips == null) {
			return vertices.length / 9;
		} else {
			return strips.length;
		}
	}

	public void setFaces(IPolygon[] faces) {
	}

	/**
	 * Returns three vertices per allowed triangle. With the defaults, a plate that has SDecomposes
	 * relations gets 9000 and a curtain wall 30000. Any other parent gets Integer.MAX_VALUE, which
	 * callers treat as no cap.
	 */
	private int getMaxVertexCount() {
		int result = Integer.MAX_VALUE;
		Item p = getParent();
		if(p instanceof SPlate && !p.getRelated(SDecomposes.class,false).isEmpty()) {
			// Restrict decomposed plates to a smaller amount of vertices
			result = 3 * PLATE_TRIANGLE_COUNT;
		} else if (p instanceof SCurtainWall) {
			// Limit the triangle count of curtain walls
			result = 3 * CURTAIN_WALL_TRIANGLE_COUNT;
		}
		return result;
	}

	/**
	 * Resets the cached volume, trims excess holes, then builds the display array. Any exception
	 * is printed, and the array built before the failure is returned, possibly null.
	 */
	protected GeometryArray createGeometryArray() {
		volume = -1;
		GeometryArray ga = null;
		try {
			if (hasTooManyHoles(MAX_HOLE_COUNT))
				removeTooHighHoleCounts(MAX_HOLE_COUNT);

			int maxVertexCount = getMaxVertexCount();
			ga = GeometryFactory.getInstance().createGeometryArray(vertices, colors, strips, contours, null, maxVertexCount);
			// A finite cap applies only to plates and curtain walls. The capped array is read
			// back, and its points replace the stored vertices as triangles. For 9000 points that
			// gives 27000 floats, 3000 strips of 3 and 3000 contours of 1. Later builds start from
			// this data.
			if (colors == null && maxVertexCount < Integer.MAX_VALUE) {
				// Rebuild the vertex data as plain triangles from the generated geometry array
				Point3f p = new Point3f();
				PointIterator iter = new Java3dPointIterator(ga, null);
				vertices = new float[iter.size() * 3];
				strips = new int[iter.size() / 3];
				contours = new int[iter.size() / 3];
				int i = 0;
				while (iter.hasNext()) {
					iter.next(p);
					vertices[i++] = p.x;
					vertices[i++] = p.y;
					vertices[i++] = p.z;
				}
				Arrays.fill(strips, 3);
				Arrays.fill(contours, 1);
				ga = GeometryFactory.getInstance().createGeometryArray(vertices, colors, strips, contours, null, maxVertexCount);
			} else if (colors == null && ga.getVertexCount() > SIMPLIFY_VERTEX_COUNT) {
				Point3f[] points = LODFactory.collapseTriangles(ga, SIMPLIFY_VERTEX_TARGET);
				setPoints(points);
				strips = new int[points.length / 3];
				contours = new int[points.length / 3];

				Arrays.fill(strips, 3);
				Arrays.fill(contours, 1);
				ga = GeometryFactory.getInstance().createGeometryArray(vertices, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ga;
	}

	/**
	 * A contour's count includes its outer strip, so with maxHoles 500 a contour of 501 strips
	 * already counts as too many.
	 */
	private boolean hasTooManyHoles(int maxHoles) {
		for (int i = 0; i < contours.length; i++) {
			if (contours[i] > maxHoles)
				return true;
		}
		return false;
	}

	/**
	 * Keeps the first maxHoles + 1 strips of each contour (outer boundary plus maxHoles holes) and
	 * removes the rest. Removed vertex and color slots are first marked with Float.MAX_VALUE and
	 * removed strips set to 0, then compacted out. j walks strips, k vertex floats and c color
	 * floats. Example: maxHoles 500 and a contour of 503 strips keeps 501 and drops 2.
	 */
	private void removeTooHighHoleCounts(int maxHoles) {
		// Colors are walked only when there are exactly four values per vertex; any other layout
		// could not be stepped in parallel with the vertices.
		boolean useColors = colors != null && colors.length / 4 == vertices.length / 3;

		int nStripsToRemove = 0;
		int nPointsToRemove = 0;
		int nColorsToRemove = 0;
		int j = 0;
		int k = 0;
		int c = 0;
		for (int i = 0; i < contours.length; i++) {
			int holeCount = contours[i];
			if (holeCount > (maxHoles + 1)) {
				// Mark all vertices and strips above max hole count as removable
				for (int acceptedIndex = 0; acceptedIndex < (maxHoles + 1); acceptedIndex++) {
					holeCount--;
					if (useColors)
						c += 4 * strips[j];
					k += 3 * strips[j++];
				}
				contours[i] = maxHoles + 1;
				for (int s = 0; s < holeCount; s++) {
					int pointCount = 3 * strips[j];
					for (int p = 0; p < pointCount; p++) {
						vertices[k++] = Float.MAX_VALUE;
					}
					nPointsToRemove += pointCount;
					if (useColors) {
						int colorCount = 4 * strips[j];
						for (int cp = 0; cp < colorCount; cp++) {
							colors[c++] = Float.MAX_VALUE;
						}
						nColorsToRemove += colorCount;
					}
					strips[j++] = 0;
				}
				nStripsToRemove += holeCount;
			} else {
				// Just update iterators
				for (int s = 0; s < holeCount; s++) {
					if (useColors)
						c += 4 * strips[j];
					k += 3 * strips[j++];
				}
			}
		}

		if (nPointsToRemove > 0) {
			// Optimize out all removed points
			float[] newPoints = new float[vertices.length - nPointsToRemove];
			int j1 = 0;
			for (int i = 0; i < vertices.length; i++) {
				// Compaction relies on no kept coordinate being equal to Float.MAX_VALUE.
				if (vertices[i] != Float.MAX_VALUE)
					newPoints[j1++] = vertices[i];
			}
			vertices = newPoints;
		}

		if (nColorsToRemove > 0) {
			// Optimize out all removed colors
			float[] newColors = new float[colors.length - nColorsToRemove];
			int j1 = 0;
			for (int i = 0; i < colors.length; i++) {
				if (colors[i] != Float.MAX_VALUE)
					newColors[j1++] = colors[i];
			}
			colors = newColors;
		}

		if (nStripsToRemove > 0) {
			// Optimize out all removed strips
			int[] newStrips = new int[strips.length - nStripsToRemove];
			int j1 = 0;
			for (int i = 0; i < strips.length; i++) {
				if (strips[i] != 0)
					newStrips[j1++] = strips[i];
			}
			strips = newStrips;
		}
		// Contours will always stay same count but change the hole count included
	}

	/**
	 * The shape is its own single outer shell and reports no voids.
	 */
	public IShell[] getVoids() {
		return null;
	}

	public void setVoids(IShell[] voids) {
	}

	public IShell getOuter() {
		return this;
	}

	public IBrep getBrep() {
		return this;
	}

	/**
	 * IBrep methods end.
	 */

	public boolean isSimilar(Object object) {
		return false;
	}

	/**
	 * Starts at 5381 and folds in the length and every element of each non-null array in a fixed
	 * order: vertices, strips, contours, colors.
	 */
	protected long calculateGeometryHashValue() {
		long hash = 5381;
		if (vertices != null) {
			hash = GeometryCache.getHashValue(vertices.length, hash);
			for (int i = 0; i < vertices.length; i++)
				hash = GeometryCache.getHashValue(vertices[i], hash);
		}
		if (strips != null) {
			hash = GeometryCache.getHashValue(strips.length, hash);
			for (int i = 0; i < strips.length; i++)
				hash = GeometryCache.getHashValue(strips[i], hash);
		}
		if (contours != null) {
			hash = GeometryCache.getHashValue(contours.length, hash);
			for (int i = 0; i < contours.length; i++)
				hash = GeometryCache.getHashValue(contours[i], hash);
		}
		if (colors != null) {
			hash = GeometryCache.getHashValue(colors.length, hash);
			for (int i = 0; i < colors.length; i++)
				hash = GeometryCache.getHashValue(colors[i], hash);
		}
		return hash;
	}

	/**
	 * Two deleted entities are equal once the base check passes; otherwise all four arrays must
	 * match element by element.
	 */
	public boolean geometryEquals(GEntity other) {
		if (!super.geometryEquals(other))
			return false;

		if (isDeleted() && other.isDeleted())
			return true;

		BoundaryRepresentation brep = (BoundaryRepresentation) other;
		if (!Arrays.equals(vertices, brep.vertices))
			return false;
		if (!Arrays.equals(strips, brep.strips))
			return false;
		if (!Arrays.equals(contours, brep.contours))
			return false;
		if (!Arrays.equals(colors, brep.colors))
			return false;
		return true;
	}

	/**
	 * Reads fields by name so older formats still load. Versions 0 and 1 keep polygons in
	 * pointLists; version 0 holds Point arrays or Vectors, which are first wrapped in Polygons.
	 * Versions 2 and 3 store Point3f points, version 4 and later store floats, and colors exist
	 * from version 5.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {

		ObjectInputStream.GetField gf = ois.readFields();
		// A stream without this field reads as version 0.
		versionOnStream = gf.get("versionOnStream", 0);

		// old Version == 0,1: ObjectProperty pointLists
		ObjectProperty pointLists = null;

		if (versionOnStream == 0) {
			pointLists = (ObjectProperty) gf.get("pointLists", null);
			Vector ptListsOld = (Vector) pointLists.getValue();
			Vector ptListsNew = new Vector();

			for (int i = 0; i < ptListsOld.size(); i++) {
				Point[] poly = null;
				Object cList = ptListsOld.get(i);

				if (cList instanceof Collection) {
					poly = (Point[]) ((Vector) cList).toArray(new Point[((Vector) cList).size()]);
				} else {
					poly = (Point[]) cList;
				}

				Polygon p = new Polygon(poly);
				ptListsNew.add(p);
			}

			pointLists.setValue(ptListsNew, true);
		} else if (versionOnStream == 1) {
			pointLists = (ObjectProperty) gf.get("pointLists", null);
		}

		// Each polygon adds one strip for its outer contour and one per hole, and one contour
		// counting 1 + holes. A 4-point outer contour with two 3-point holes adds 10 points,
		// strips 4, 3, 3 and a contour of 3.
		if (pointLists != null) {
			// Version 0,1
			Integer ONE = new Integer(1);
			Vector polygons = (Vector) pointLists.getValue();
			ArrayList pointList = new ArrayList(polygons.size() * 3);
			ArrayList stripList = new ArrayList(polygons.size());
			ArrayList contourList = new ArrayList(polygons.size());

			for (int i = 0; i < polygons.size(); i++) {
				Polygon p = (Polygon) polygons.get(i);
				Point[] outerContour = p.getOuterContour();

				stripList.add(new Integer(outerContour.length));
				for (int j = 0; j < outerContour.length; j++) {
					pointList.add(outerContour[j]);
				}
				
				List holes = p.getHoles();
				if (holes != null) {
					for (Iterator iter = holes.iterator(); iter.hasNext();) {
						Point[] hole = (Point[]) iter.next();
						stripList.add(new Integer(hole.length));
						for (int j = 0; j < hole.length; j++) {
							pointList.add(hole[j]);
						}
					}
					contourList.add(new Integer(holes.size() + 1));
				} else {
					contourList.add(ONE);
				}
			}
			setPolygons(pointList, stripList, contourList);
		} else {
			// Version 2 and later
			if (versionOnStream < 4)
				setPoints((Point3f[]) gf.get("points", null));
			else
				vertices = (float[]) gf.get("vertices", null);
			strips = (int[]) gf.get("strips", null);
			contours = (int[]) gf.get("contours", null);
		}

		if (versionOnStream >= VERSION_5_COLORS) {
			colors = (float[]) gf.get("colors", null);
		}
		// write next version
		versionOnStream = VERSION_5_COLORS;
		// The cached volume is reset so it is computed again from the loaded geometry.
		volume = -1;
	}

   /**
    * Valid means at least one triangle, that is nine floats.
    */
   public boolean isValid() {
		return vertices != null && vertices.length >= 9;
	}
}
