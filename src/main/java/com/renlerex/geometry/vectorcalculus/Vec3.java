package com.renlerex.geometry.vectorcalculus;

import javax.vecmath.Vector3d;

/**
 * 3-D vector used by the polygon tests and the triangulation.
 */
public class Vec3 extends Vector3d {

	static final long serialVersionUID = 1L;

	public Vec3(double x, double y, double z) {
		super(x, y, z);
	}
}
