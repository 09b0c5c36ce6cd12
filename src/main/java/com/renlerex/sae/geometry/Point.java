/*
 * A 3-D point that reuses the vecmath Point3d fields and arithmetic, satisfies IVector through
 * plain x, y and z accessors, and can be rebuilt from its string form.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sai.geometry.IVector;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;

/**
 * The project's 3-D point.
 */
public class Point extends Point3d implements IVector {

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

	/**
	 * Reads the form written by toString(), "(x, y, z)".
	 */
	public Point(String s) {
		// Trimming before the split keeps a leading empty token out, so "(1.5, -2, 3)" becomes
		// "1.5, -2, 3" and then ["1.5", "-2", "3"]; fewer than three numbers throws an index
		// exception.
		String[] c = s.replaceAll("[()]", "").trim().split("[,\\s]+");
		set(Double.parseDouble(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[2]));
	}

	public void setCoordinates(double x, double y, double z) {
		set(x, y, z);
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public double z() {
		return z;
	}
}
