package com.renlerex.sae.geometry.bintree;

import com.renlerex.sae.geometry.GeomUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Implementation of a binary tree. The implementation is specific to building
 * entities, containing a neighboring positive and negative split, and
 * containing a set of objects being in the center of the split.
 */
public final class Bintree<T extends BintreeNode>
{
	private static final int DEFAULT_MAX_LEVEL = 21;
	private static final int DEFAULT_MIN_LEVEL_DATA = 16;
	/**
	 * These values double as positions in each pivot count row: [NEG, POS, BOTH] = [0, 1, 2].
	 */
	private static final int INDEX_POSITIVE = 1;
	private static final int INDEX_NEGATIVE = 0;
	private static final int INDEX_BOTH = 2;
	/**
	 * No axis branch in getIndex matches this value. Every node then gets INDEX_BOTH and stays in
	 * the current tree node.
	 */
	private static final int SPLIT_FAILED = -1;
	private static final int SPLIT_X = 0;
	private static final int SPLIT_Y = 1;
	private static final int SPLIT_Z = 2;

	/**
	 * Creates new bin tree from nodes.
	 */
	public static <T extends BintreeNode> Bintree<T> createBintree(T[] nodes)
	{
		return createBintree(Arrays.asList(nodes));
	}

	/**
	 * Creates new bin tree from nodes.
	 */
	public static <T extends BintreeNode> Bintree<T> createBintree(List<T> nodes)
	{
		return createBintree(nodes, DEFAULT_MAX_LEVEL, DEFAULT_MIN_LEVEL_DATA);
	}

	/**
	 * Creates new bin tree from nodes, given max level and min nodes level.
	 */
	public static <T extends BintreeNode> Bintree<T> createBintree(T[] nodes, int maxLevel, int minLevel)
	{
		return new Bintree<>(Arrays.asList(nodes), 0, maxLevel, minLevel);
	}

	/**
	 * Creates new bin tree from nodes, given max level and min nodes level.
	 */
	public static <T extends BintreeNode> Bintree<T> createBintree(List<T> nodes, int maxLevel, int minLevel)
	{
		return new Bintree<>(nodes, 0, maxLevel, minLevel);
	}

	/**
	 * Bounds start inverted so the first addToBound sets both corners. A tree built from no nodes
	 * keeps min above max.
	 */
	private final Point3d min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
	private final Point3d max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

	private void addToBound(Point3d p)
	{
		min.x = Math.min(min.x, p.x);
		min.y = Math.min(min.y, p.y);
		min.z = Math.min(min.z, p.z);
		max.x = Math.max(max.x, p.x);
		max.y = Math.max(max.y, p.y);
		max.z = Math.max(max.z, p.z);
	}

	private final Bintree<T> negativeChild;

	private final Bintree<T> positiveChild;

	private final T[] nodeArray;

	/**
	 * Builds a tree node from the given nodes, splitting them into children when
	 * there are at least minLevel of them.
	 */
	private Bintree(List<T> allNodes, int level, int maxLevel, int minLevel)
	{
		// Fewer than minLevel nodes make a leaf that holds all of them. With the default of 16, a
		// list of 15 stays unsplit.
		if (allNodes.size() < minLevel)
		{

			// The runtime array type is BintreeNode[], so this unchecked cast only holds while
			// nodeArray stays private.
			this.nodeArray = (T[]) allNodes.toArray(new BintreeNode[allNodes.size()]);
			this.negativeChild = null;
			this.positiveChild = null;

			// Calculate the bounds
			for (int i = 0; i < allNodes.size(); i++)
			{
				T node = allNodes.get(i);
				addToBound(node.getMin());
				addToBound(node.getMax());
			}
		}
		else
		{
			// Find the most significant plane for splitting
			Point3d center = new Point3d();

			// Figure out the centroid.
			for (int i = 0; i < allNodes.size(); i++)
			{
				T node = allNodes.get(i);
				Point3d min = node.getMin();
				Point3d max = node.getMax();

				// Calculate the bounds
				addToBound(min);
				addToBound(max);

				center.add(min);
				center.add(max);
			}
			// Both corners of every node were added, hence the division by twice the count. For
			// example, x ranges [0,2] and [4,6] give (0+2+4+6)/4 = 3.
			center.scale(1.0 / (2 * allNodes.size()));

			// Create pivot point counts. Negative, positive, and both
			int[][] pivotResults = getPivotResults(allNodes, center);

			// The counts use the same center as the partition below, so the chosen axis reflects
			// the split that is actually made.
			int direction = valuate(pivotResults);
			List<T> neg = null;
			List<T> pos = null;
			List<T> both = null;

			// Nodes spanning the plane, or touching it with min or max equal to the pivot, stay in
			// this tree node and never go to a child.
			for (int i = 0; i < allNodes.size(); i++)
			{
				T node = allNodes.get(i);
				int index = getIndex(node, center, direction);

				if (index == INDEX_NEGATIVE)
				{
					if (neg == null)
					{
						neg = new ArrayList<>();
					}

					neg.add(node);
				}
				else if (index == INDEX_POSITIVE)
				{
					if (pos == null)
					{
						pos = new ArrayList<>();
					}

					pos.add(node);
				}
				else
				{
					if (both == null)
					{
						both = new ArrayList<>();
					}

					both.add(node);
				}
			}

			// Recurse to sub nodes.
			if (neg != null && !neg.isEmpty())
			{
				this.negativeChild = new Bintree<T>(neg, level + 1, maxLevel, minLevel);
			}
			else
			{
				this.negativeChild = null;
			}
			if (pos != null && !pos.isEmpty())
			{
				this.positiveChild = new Bintree<T>(pos, level + 1, maxLevel, minLevel);
			}
			else
			{
				this.positiveChild = null;
			}

			if (both != null && !both.isEmpty())
			{
				this.nodeArray = (T[]) both.toArray(new BintreeNode[both.size()]);
			}
			else
			{
				this.nodeArray = null;
			}
		}
	}

	public Bintree<T> getNegChild()
	{
		return negativeChild;
	}

	public Bintree<T> getPosChild()
	{
		return positiveChild;
	}

	public Point3d getMin()
	{
		return min;
	}

	public Point3d getMax()
	{
		return max;
	}

	/**
	 * Search through a tree starting with a ray
	 */
	public void searchRay(Point3d rayOrigin, Vector3d rayDir, boolean checkDir, Collection<T> result)
	{
		// If the ray misses this node's bounds, neither its nodes nor its children are visited.
		// Matches are appended to result, which is never cleared.
		if (GeomUtils.rayBoxIntersection(rayOrigin, rayDir, this.min, this.max, checkDir))
		{
			if (this.nodeArray != null)
			{
				for (int i = 0; i < this.nodeArray.length; i++)
				{
					BintreeNode node = this.nodeArray[i];

					if (GeomUtils.rayBoxIntersection(rayOrigin,
							rayDir,
							node.getMin(),
							node.getMax(),
							checkDir))
					{
						result.add(this.nodeArray[i]);
					}
				}
			}

			if (this.negativeChild != null)
			{
				this.negativeChild.searchRay(rayOrigin, rayDir, checkDir, result);
			}
			if (this.positiveChild != null)
			{
				this.positiveChild.searchRay(rayOrigin, rayDir, checkDir, result);
			}
		}
	}

	/**
	 * Search through a tree starting with a bounding box
	 */
	public void searchBox(Point3d searchMin, Point3d searchMax, Collection<T> result)
	{
		// The pruning and appending here work the same way as in searchRay.
		if (GeomUtils.boxBoxIntersection(searchMin, searchMax, this.min, this.max))
		{

			if (this.nodeArray != null)
			{
				for (int i = 0; i < this.nodeArray.length; i++)
				{
					if (this.nodeArray[i] != null)
					{
						BintreeNode node = this.nodeArray[i];
						if (GeomUtils.boxBoxIntersection(searchMin, searchMax, node.getMin(), node.getMax()))
						{
							result.add(this.nodeArray[i]);
						}
					}
				}
			}

			if (this.negativeChild != null)
			{
				this.negativeChild.searchBox(searchMin, searchMax, result);
			}
			if (this.positiveChild != null)
			{
				this.positiveChild.searchBox(searchMin, searchMax, result);
			}
		}
	}

	/**
	 * returns split index for single pivot axis value. If the object is completely
	 * to negative side, then this will return INDEX_NEGATIVE, if it's completely to
	 * the positive side, it will be INDEX_POSITIVE, and otherwise INDEX_BOTH.
	 *
	 * @param pivot value
	 * @param min   value
	 * @param max   value
	 * @return split index
	 */
	private int getIndex(double pivot, double min, double max)
	{
		// The comparisons are strict, so a box that only touches the pivot counts as both.
		if (min > pivot)
		{
			return INDEX_POSITIVE;
		}
		else if (max < pivot)
		{
			return INDEX_NEGATIVE;
		}
		else
		{
			return INDEX_BOTH;
		}
	}

	/**
	 * Return split index of object against plane. The split index is either
	 * INDEX_NEGATIVE, INDEX_POSITIVE or INDEX_BOTH depending on the bounds of the
	 * node against the plane.
	 * 
	 * @param node      Object to compute the index with
	 * @param pivot     plane offset
	 * @param direction plane direction
	 * @return split index
	 */
	private int getIndex(T node, Point3d pivot, int direction)
	{

		if (direction == SPLIT_X)
		{
			return getIndex(pivot.x, node.getMin().x, node.getMax().x);
		}
		else if (direction == SPLIT_Y)
		{
			return getIndex(pivot.y, node.getMin().y, node.getMax().y);
		}
		else if (direction == SPLIT_Z)
		{
			return getIndex(pivot.z, node.getMin().z, node.getMax().z);
		}
		else
		{
			return INDEX_BOTH;
		}
	}

	/**
	 * Pivot counter. Compute how many objects were on negative, positive and both
	 * sides of the pivot value.
	 *
	 * @param pivot  value
	 * @param min    value
	 * @param max    value
	 * @param result array for counts
	 */
	private void getPivotCounts(double pivot, double min, double max, int[] result)
	{
		// These comparisons must match getIndex so the counts describe the real partition.
		if (min > pivot)
		{
			++result[INDEX_POSITIVE];
		}
		else if (max < pivot)
		{
			++result[INDEX_NEGATIVE];
		}
		else
		{
			++result[INDEX_BOTH];
		}
	}

	/**
	 * Get pivot results for X, Y, Z planes
	 *
	 * @return 3x3 array of counts with [SPLIT_X,SPLIT_Y,SPLIT_Z][NEG,POS,BOTH]
	 */
	private int[][] getPivotResults(List<T> nodes, Point3d pivot)
	{
		int[][] pivotResults = new int[3][3];

		Iterator<T> nodeIt = nodes.iterator();
		while (nodeIt.hasNext())
		{
			T node = nodeIt.next();

			Point3d min = node.getMin();
			Point3d max = node.getMax();

			// Compute all possible pivot results
			getPivotCounts(pivot.x, min.x, max.x, pivotResults[SPLIT_X]);
			getPivotCounts(pivot.y, min.y, max.y, pivotResults[SPLIT_Y]);
			getPivotCounts(pivot.z, min.z, max.z, pivotResults[SPLIT_Z]);
		}

		return pivotResults;
	}

	/**
	 * Compute a value function for the pivot results
	 *
	 * @return value function result. The higher the better.
	 */
	protected double valueFunction(int[] pivots)
	{
		// We want to maximize the amount of imbalance, defined by vertexs on one side
		// of plane times the
		// vertexs on other side of plane. Balanced tree is typically faster,but our
		// task here is to create
		// box that has all the vertexs on only one side of the one plane. This happens
		// always either
		// on one side of the x,y or z bounds of the mesh.
		// Further, since we are not concerned about the "both" indexed, we want to
		// minimize them. So we
		// have added the amount of spanning triangles to the denominator.

		// Don't allow zero to happen.
		return (double) pivots[INDEX_POSITIVE] * pivots[INDEX_NEGATIVE] / ((double) pivots[INDEX_BOTH] * pivots[INDEX_BOTH]
				+ 1);
	}

	/**
	 * Picks the split direction with the best valuation, preferring x, then y,
	 * then z on ties.
	 *
	 * @param pivotResults pivot results
	 * @return split index that has best valuation
	 */
	private int valuate(int[][] pivotResults)
	{
		double[] valuations = new double[3];
		for (int i = 0; i < valuations.length; i++)
		{
			valuations[i] = this.valueFunction(pivotResults[i]);
		}

		// We solve this in the order of x,y,z. We assume 0 to be no split.
		if (valuations[0] > valuations[1] && valuations[0] > valuations[2])
		{
			return SPLIT_X;
		}
		if (valuations[1] > valuations[2])
		{
			return SPLIT_Y;
		}
		// A zero here means every axis scored 0, so no axis has nodes strictly on both sides.
		if (valuations[2] > 0)
		{
			return SPLIT_Z;
		}
		return SPLIT_FAILED;
	}

}
