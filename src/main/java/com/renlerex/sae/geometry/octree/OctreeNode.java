/*
 * Bounding box corners that Octree reads to place and query an item.
 */
package com.renlerex.sae.geometry.octree;

import javax.vecmath.Point3d;

public interface OctreeNode
{
	Point3d getMin();
	Point3d getMax();
}
