package com.renlerex.sae.geometry;

import java.util.HashSet;

import javax.vecmath.Tuple3d;

/**
 * Set of points; a point equal to one already held is not added again.
 */
public class PointSet<T extends Tuple3d> extends HashSet<T> {

	static final long serialVersionUID = 1L;

	public PointSet(int initialCapacity) {
		super(initialCapacity);
	}
}
