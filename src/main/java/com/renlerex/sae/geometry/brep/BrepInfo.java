package com.renlerex.sae.geometry.brep;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public final class BrepInfo
{
	/**
	 * Read once at class load; when set to true, both duplicate-face cleaning and outer-bound
	 * reordering do nothing.
	 */
	private static final boolean disableBrepCleaning = Boolean.getBoolean("disable-brep-cleaning");

	private final ArrayList<Point> pointList = new ArrayList<Point>();
	private final ArrayList<Integer> stripList = new ArrayList<Integer>();
	private final ArrayList<Integer> contourList = new ArrayList<Integer>();
	private final ArrayList<MaterialInfo> materialList = new ArrayList<MaterialInfo>();
	private final ArrayList<Integer> materialVertexList = new ArrayList<Integer>();
	private int totalMaterialVertices = 0;


	public ArrayList<Point> getPointList()
	{
		return pointList;
	}


	public ArrayList<Integer> getStripList()
	{
		return stripList;
	}


	public ArrayList<Integer> getContourList()
	{
		return contourList;
	}


	public Point getMinPoint()
	{
		// An empty brep yields Double.MAX_VALUE in every coordinate.
		Point min = new Point(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);

		for(Point p : pointList)
		{
			if(p.x < min.x) min.x = p.x;
			if(p.y < min.y) min.y = p.y;
			if(p.z < min.z) min.z = p.z;
		}

		return min;
	}


	/**
	 * Get a boolean value regarding whether the brep is empty.
	 * 
	 * @return true if empty, otherwise false
	 */
	public boolean isEmpty()
	{
		return pointList.isEmpty();
	}


	/**
	 * @return the first transparent material in the material list,
	 * or the last one if no material is transparent.
	 */
	public MaterialInfo getMaterialInfo()
	{
		// Null when no material was added.
		MaterialInfo result = null;
		for(MaterialInfo m : materialList)
		{
			result = m;
			if (result.transparency > 0)
				break;
		}
		return result;
	}

	public boolean hasMultipleMaterials()
	{
		// True only when there are two or more runs and they cover every point exactly.
		return materialList.size() > 1 &&
				totalMaterialVertices>0 && totalMaterialVertices == pointList.size() &&
				materialList.size() == materialVertexList.size();
	}

	public ArrayList<MaterialInfo> getMaterialList()
	{
		return hasMultipleMaterials() ? materialList : null;
	}

	public ArrayList<Integer> getMaterialVertexList()
	{
		return hasMultipleMaterials() ? materialVertexList : null;
	}

	public void addMaterialInfo(MaterialInfo material)
	{
		if (material!=null)
		{
			int count = pointList.size() - totalMaterialVertices;
			if (count>0)
			{
				int last = materialList.size() - 1;
				// Points added since the last call get this material; an equal material directly
				// after is merged, e.g. 6 points with A, 4 more with A, 3 with B gives [A,B] and
				// [10,3].
				if (materialList.isEmpty() || !materialList.get(last).equals(material))
				{
					materialList.add(material);
					materialVertexList.add(count);
				}
				else
				{
					int newCount = materialVertexList.get(last) + count;
					materialVertexList.set(last, newCount);
				}
				totalMaterialVertices += count;
			}
		}
	}

	/**
	 * @return a color array based on the current pointList,
		 * an element for each point of the list. If there are
		 * more than one material info for the same brepInfo, one
		 * color is assigned per material.
	 */
	public float[] getColors()
	{
		float[] colors = null;

		if (materialList!=null && materialVertexList!=null &&
				materialList.size()>1 && materialVertexList.size()==materialList.size())
		{
			int matSize = materialList.size();
			int totalCount = 0;
			for (int i=0; i<matSize; i++)
			{
				totalCount += materialVertexList.get(i);
			}

			// Four floats per point in RGBA order; null with a single material or when the runs
			// don't cover every point.
			if (totalCount!=pointList.size()) return null;

			colors = new float[totalCount * 4];
			int k = 0;
			for (int i=0; i<matSize; i++)
			{
				int count = materialVertexList.get(i);
				MaterialInfo material = materialList.get(i);
				// Transparency 0.25 gives alpha 0.75.
				float a = 1.0f - material.transparency;
				float r = material.red;
				float g = material.green;
				float b = material.blue;
				for(int j = 0; j < count; j++)
				{
					colors[k++] = r;	// Red
					colors[k++] = g;	// Green
					colors[k++] = b;	// Blue
					colors[k++] = a;	// Alpha (transparency, 0.0 = transparent, 1.0 = opaque)
				}
			}
		}

		return colors;
	}

	/**
	 * Removes duplicate quad faces from the brep. The brep must have no holes, and no multiple materials.
	 * If a quad face overlaps another one facing the opposite way, both are removed.
	 */
	public void cleanDuplicateFacesBrep()
	{
		if (disableBrepCleaning) return;

		// Breps with multiple materials are not cleaned.
		if (hasMultipleMaterials()) return;
		// Very small breps are skipped.
		if (stripList.size() < 10) return;
		// Too large breps are skipped.
		if (stripList.size() > 40) return;

		// Check for any holed faces; only simple faces are supported.
		for(int i = 0; i < contourList.size(); i++)
		{
			// If any face is a holed face, return without processing.
			if (contourList.get(i).intValue() > 1) return;
		}

		// Check whether this really is a brep with multiple quads.
		int nQuads = 0;
		for(int i = 0; i < stripList.size(); i++)
		{
			if (stripList.get(i).intValue()==4) nQuads++;
		}
		// If there are just 0 or 1 quads, there cannot be duplicated faces.
		if (nQuads<=1) return;

		// A quad matching one already in the set removes both; other polygons are kept in order.
		LinkedHashSet<BrepInfoPolygon> set =
				new LinkedHashSet<BrepInfoPolygon>(stripList.size()*3/2);
		int p = 0;
		for(int i = 0; i < stripList.size(); i++)
		{
			int nPoints = stripList.get(i).intValue();
			Point[] points = new Point[nPoints];
			for(int j = 0; j < points.length; j++)
			{
				points[j] = pointList.get(p++);
			}
			BrepInfoPolygon polygon = new BrepInfoPolygon(points);
			// Only quads are matched; since equality needs opposite normals, a same-facing copy is
			// kept as a separate element.
			if(polygon.points.length == 4 && set.contains(polygon))
				set.remove(polygon);
			else
				set.add(polygon);
		}
		// Rebuild only if a pair was removed; every rebuilt face is a single strip, so contourList
		// gets 1 per polygon.
		if(set.size() != stripList.size())
		{
			// Replace the brep with the cleaned set, store it back to the brep sets
			pointList.clear();
			stripList.clear();
			contourList.clear();
			for(BrepInfoPolygon polygon : set)
			{
				for(int i = 0; i < polygon.points.length; i++)
				{
					pointList.add(polygon.points[i]);
				}
				stripList.add(polygon.points.length);
				contourList.add(1);
			}
		}
	}

	private static boolean polygonMayBeOuter(List<List<Point>> currentFace, int testedIndex)
	{
		// Check if object to be placed in first side is point-wise inside ANY other polygon
		for (int j=0; j<currentFace.size(); j++)
		{
			// Only the first point of the tested polygon is checked against the others.
			if (j!=testedIndex && GeomUtils.pointInsidePolygon3d(currentFace.get(testedIndex).get(0), currentFace.get(j)))
				return false;
		}
		return true; // this may be outer, checked inside for current face
	}

	private static boolean polygonEnclosesAll(List<List<Point>> currentFace, int outerBoundIndex)
	{
		// Check that chosen polygon entirely encloses all the other polygons to be fully sure it is outer bound
		for (int j=0; j<currentFace.size(); j++)
			if (j!=outerBoundIndex && !GeomUtils.polygonInPolygon(currentFace.get(j), currentFace.get(outerBoundIndex)))
				return false;
		return true;
	}

	private static int getPolygonToPutFirst(int numStrips, List<List<Point>> currentFace)
	{
		// Check first if current side 0 may be outer bound:
		if (polygonMayBeOuter(currentFace, 0))
			return 0; // Yes, go on.

		// Now check which may be the outer bound:
		for (int i=1; i<numStrips; i++)
		{
			// A later strip also has to enclose all others, while strip 0 needs only the point
			// test.
			if (polygonMayBeOuter(currentFace, i) && polygonEnclosesAll(currentFace, i))
				return i;
		}

		return 0; // No outer bound found; keep the original order
	}

	/**
	 * Checks that each holed face has its outer bound defined first, and reorders
	 * the strips and points of the face where it doesn't.
	 *
	 * @return Number of cases where the order of points and strips was fixed.
	 */
	public int validateAndFix()
	{
		int nFixes = 0;

		if(disableBrepCleaning) return nFixes++;

		int iStrips = 0;
		int iPoints = 0;
		ArrayList<List<Point>> currentFace = new ArrayList<List<Point>>();
		// Each contourList entry is the strip count of one face and each stripList entry the point
		// count of one strip, so both indices advance in step through the faces.
		for(Integer numStripsI : contourList)
		{
			int numStrips = numStripsI.intValue();

			if(numStrips == 1)
			{
				iPoints += stripList.get(iStrips++);
			}
			else if(numStrips > 1)
			{
				currentFace.clear();
				final int faceFirstPointIndex = iPoints;

				// Prepare the cache of current face
				for (int i=0; i<numStrips; i++)
				{
					int pointsInStrip = stripList.get(iStrips++);
					// Views into pointList, not copies; they stay valid because this loop never
					// changes the list's size.
					currentFace.add(pointList.subList(iPoints, iPoints+pointsInStrip));
					iPoints += pointsInStrip;
				}
				final int faceLastPointIndex = iPoints - 1;

				int polygonToMoveFirst = getPolygonToPutFirst(numStrips, currentFace);
				if(polygonToMoveFirst != 0)
				{
					final int firstStripIndex = (iStrips - numStrips);
					changeOuterPolygon(faceFirstPointIndex, faceLastPointIndex, currentFace, polygonToMoveFirst, firstStripIndex);

					++nFixes;
				}
			}
		}

		return nFixes;
	}

	private void changeOuterPolygon(final int faceFirstPointIndex, final int faceLastPointIndex,
			List<List<Point>> currentFace, int polygonToMoveFirst, final int firstStripIndex)
	{
		final int outerStripIndex = firstStripIndex + polygonToMoveFirst;
			// Swapping just the first and chosen counts matches the point order built below, e.g.
			// strips [3,4,5] with index 2 moved become [5,4,3] and points strip2, strip1, strip0.
			Collections.swap(stripList, firstStripIndex, outerStripIndex);

		// Re-order the points so the outer polygon is first
		final ArrayList<Point> reorderedFacePoints = new ArrayList<Point>();
		reorderedFacePoints.addAll(currentFace.get(polygonToMoveFirst));
		for(int i = 1; i < polygonToMoveFirst; i++)
			reorderedFacePoints.addAll(currentFace.get(i));
		reorderedFacePoints.addAll(currentFace.get(0));
		for(int i = polygonToMoveFirst + 1; i < currentFace.size(); i++)
			reorderedFacePoints.addAll(currentFace.get(i));

		// Copy all the points back to their places in the face's range.
		Collections.copy(pointList.subList(faceFirstPointIndex, faceLastPointIndex + 1), reorderedFacePoints);
	}
}
