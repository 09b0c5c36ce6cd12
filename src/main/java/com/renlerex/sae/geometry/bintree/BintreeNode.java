/*
 * Node interface giving its minimum and maximum corners as 3D points.
 */
package com.renlerex.sae.geometry.bintree;

import javax.vecmath.Point3d;

public interface BintreeNode
{
	Point3d getMin();
	Point3d getMax();
}
