/*
 * Builds an octree of OctreeNode bounding boxes and answers ray and box queries against it. Each
 * level takes the union of the boxes as its bounds and the mean of all their corners as its split
 * centre. An item that lies wholly on one side of the centre on every axis goes to one of eight
 * octants; an item crossing the centre stays at that level. Octants holding more than
 * minLevelNodes items become child trees, and smaller ones fold back into the local array. A
 * search prunes by a tree's bounds, tests the local items and then descends.
 */
package com.renlerex.sae.geometry.octree;

import com.renlerex.sae.geometry.GeomUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public final class Octree<T extends OctreeNode>
{
	/**
	 * By default, recursion stops at depth 8, and an octant needs more than 16 items to get its
	 * own subtree.
	 */
	private static final int DEFAULT_MAX_LEVEL = 8;
	private static final int DEFAULT_MIN_LEVEL_DATA = 16;

	/**
	 * The axis flags add up to an octant index from 0 to 7; positive x and z give 4+1=5.
	 */
	private static final int INDEX_POSITIVE_X = 4;
	private static final int INDEX_POSITIVE_Y = 2;
	private static final int INDEX_POSITIVE_Z = 1;
	private static final int INDEX_NONE = -1;

	/**
	 * Returns INDEX_NONE when the box reaches the centre on any axis; for min.x=2, max.x=5 and
	 * centre x=3, neither test passes. A box wholly below the centre on an axis adds 0 for that
	 * axis.
	 */
	private static int getOctreeIndex(OctreeNode node, Point3d point)
	{
		int index = 0;

		Point3d min = node.getMin();
		Point3d max = node.getMax();
		if (min.x > point.x)
			index += INDEX_POSITIVE_X;
		else if (!(max.x < point.x))
			return INDEX_NONE;

		if (min.y > point.y)
			index += INDEX_POSITIVE_Y;
		else if (!(max.y < point.y))
			return INDEX_NONE;

		if (min.z > point.z)
			index += INDEX_POSITIVE_Z;
		else if (!(max.z < point.z))
			return INDEX_NONE;

		return index;
	}

	public static <T extends OctreeNode> Octree<T> createOctree(T[] nodes)
	{
		return createOctree(Arrays.asList(nodes));
	}

	public static <T extends OctreeNode> Octree<T> createOctree(List<T> nodes)
	{
		return createOctree(nodes, DEFAULT_MAX_LEVEL, DEFAULT_MIN_LEVEL_DATA);
	}

	public static <T extends OctreeNode> Octree<T> createOctree(T[] nodes, int maxLevel,
			int minLevelNodes)
	{
		return new Octree<T>(Arrays.asList(nodes), 0, maxLevel, minLevelNodes);
	}

	public static <T extends OctreeNode> Octree<T> createOctree(List<T> nodes, int maxLevel,
			int minLevelNodes)
	{
		return new Octree<T>(nodes, 0, maxLevel, minLevelNodes);
	}

	/**
	 * The bounds start inverted so the first addToBound sets them, and they stay inverted if no
	 * nodes are given.
	 */
	private final Point3d min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
	private final Point3d max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

	/**
	 * Null when no octant was split, with null entries for octants kept local; nodeArray is null
	 * when nothing stays at this level.
	 */
	private final Octree<T>[] childArray;
	private final T[] nodeArray;

	private void addToBound(Point3d p)
	{
		min.x = Math.min(min.x, p.x);
		min.y = Math.min(min.y, p.y);
		min.z = Math.min(min.z, p.z);
		max.x = Math.max(max.x, p.x);
		max.y = Math.max(max.y, p.y);
		max.z = Math.max(max.z, p.z);
	}

	private Octree(List<T> allNodes, int level, int maxLevel, int minLevelNodes)
	{	
		// First, determine the center point.
		Point3d center = new Point3d();
		for (int i=0; i < allNodes.size(); i++)
		{
			T node = allNodes.get(i);

			Point3d min = node.getMin();
			Point3d max = node.getMax();

			addToBound(min);
			addToBound(max);

			center.add(min);
			center.add(max);
		}
		// Each node contributes two corners, hence the division by 2n; a single box from (0,0,0)
		// to (2,4,6) gives the centre (1,2,3).
		center.scale(1.0 / (allNodes.size() * 2));

		// Assign each object to a sub-box.
		ArrayList<T> nodes = new ArrayList<T>();
		@SuppressWarnings("unchecked")
		ArrayList<T>[] subNodes = null;

		for(int i = 0; i < allNodes.size(); i++)
		{
			T nodeData = allNodes.get(i);

			int index = INDEX_NONE;

			// Check are we done dividing box to sub-boxes
			if (level < maxLevel)
			{
				// At maxLevel the index stays INDEX_NONE, so every item is kept locally.
				index = getOctreeIndex(nodeData, center);
			}

			if (index == INDEX_NONE)
			{
				// object is not inside of any box in this level
				if (nodes == null)
					nodes = new ArrayList<T>();

				nodes.add(nodeData);
			}
			else
			{
				// Index is known, object is inside some of the sub-boxes of this box.
				if (subNodes == null)
				{
					@SuppressWarnings("unchecked")
					ArrayList<T>[] tmp = new ArrayList[8];
					subNodes = tmp;
				}

				// An approximation of the eventual size
				if(subNodes[index] == null)
				{
					// Capacity guess: 100 items give 12, and 10 items give the floor of 4.
					int initialSize = Math.max(allNodes.size() / 8, 4);
					subNodes[index] = new ArrayList<T>(initialSize);
				}

				subNodes[index].add(nodeData);
			}
		}

		// Create the sub trees if they have more than minLevelNodes objects
		@SuppressWarnings("unchecked")
		Octree<T>[] children = null;

		if (subNodes != null)
		{
			for(int i = 0; i < subNodes.length; i++)
			{
				ArrayList<T> subNodeData = subNodes[i];
				if(subNodeData != null)
				{
					// The test is strictly greater; with the default of 16, an octant of exactly
					// 16 items stays local.
					if (subNodeData.size() > minLevelNodes)
					{
						if (children == null)
						{
							@SuppressWarnings("unchecked")
							Octree<T>[] tmp = new Octree[8];
							children = tmp;
						}
						children[i] = new Octree<T>(subNodeData, level + 1, maxLevel, minLevelNodes);
					}
					else
					{
						// Otherwise, objects will remain in this tree in a list
						if (nodes == null)
							nodes = new ArrayList<T>();

						nodes.addAll(subNodeData);
					}
				}
			}
		}

		// Store data
		this.childArray = children != null ? children : null;

		// A T[] cannot be created generically, so an OctreeNode[] holding only T items is cast.
		@SuppressWarnings("unchecked")
		T[] tmp = (nodes != null && nodes.size() > 0) ? (T[])nodes.toArray(new OctreeNode[nodes.size()]) : null;
		this.nodeArray = tmp;
	}

	public Octree<T>[] getChildren()
	{
		return childArray;
	}

	/**
	 * Covers every item given to this level, including those passed down to children; the returned
	 * objects are the live bounds that searches read.
	 */
	public Point3d getMin()
	{
		return min;
	}

	public Point3d getMax()
	{
		return max;
	}

	/**
	 * Appends to result without clearing it. Each input item is stored at exactly one tree level,
	 * so a search adds it at most once unless the input repeats it.
	 */
	public void searchRay(Point3d rayOrigin, Vector3d rayDir, boolean checkDir, Collection<T> result)
	{
		if (GeomUtils.rayBoxIntersection(rayOrigin, rayDir, min, max, checkDir))
		{
			if (nodeArray != null)
			{
				for(int i = 0; i < nodeArray.length; i++)
				{
					OctreeNode node = nodeArray[i];
					if (GeomUtils.rayBoxIntersection(rayOrigin, rayDir, node.getMin(), node.getMax(), checkDir))
						result.add(nodeArray[i]);
				}
			}
			if (childArray != null)
			{
				for(int i = 0; i < childArray.length; i++)
				{
					Octree<T> tree = childArray[i];
					if(tree != null)
						tree.searchRay(rayOrigin, rayDir, checkDir, result);
				}
			}
		}
	}

	/**
	 * Same pruning as searchRay, using a box overlap test instead of a ray test.
	 */
	public void searchBox(Point3d searchMin, Point3d searchMax, Collection<T> result)
	{
		if (GeomUtils.boxBoxIntersection(searchMin, searchMax, min, max))
		{
			if (nodeArray != null)
			{
				for(int i = 0; i < nodeArray.length; i++)
				{
					OctreeNode node = nodeArray[i];
					if (GeomUtils.boxBoxIntersection(searchMin, searchMax, node.getMin(), node.getMax()))
						result.add(nodeArray[i]);
				}
			}
			if (childArray != null)
			{
				for(int i = 0; i < childArray.length; i++)
				{
					Octree<T> tree = childArray[i];
					if(tree != null)
						tree.searchBox(searchMin, searchMax, result);
				}
			}
		}
	}
}
