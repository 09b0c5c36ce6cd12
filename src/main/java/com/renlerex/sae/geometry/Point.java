package com.renlerex.sae.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;

/**
 * The project's 3-D point.
 */
public class Point extends Point3d {

	static final long serialVersionUID = 1L;

	public Point() {
	}

	public Point(double x, double y, double z) {
		super(x, y, z);
	}

	public Point(Tuple3d t) {
		super(t);
	}

	public Point(Tuple3f t) {
		super(t);
	}

	public void setCoordinates(double x, double y, double z) {
		set(x, y, z);
	}
}
