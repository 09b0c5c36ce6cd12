/*
 * Camera subclass whose overrides all ignore their arguments. Looking, moving and the
 * clip-distance and field-of-view setters do nothing. The getters that fill a passed Tuple3d leave
 * it as the caller gave it. Screen conversion to a Point returns the origin, and conversion back
 * into a Point3d leaves that point unchanged.
 */
package com.renlerex.saf.plugins.java3dplugin.stub;

import com.renlerex.saf.plugins.java3dplugin.Camera;

import java.awt.Point;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

final class StubCamera extends Camera {
	
	@Override
	protected void lookAt(Point3d point, Point3d point2, Vector3d vector) {
	}

	@Override
	public void move(double ignore1, double ignore2, double ignore3,
			boolean ignore4) {
	}

	@Override
	public void movePosition(Vector3d ignore) {
	}

	@Override
	public Point convertScreenCoordinates(Tuple3d ignore) {
		// A new Point at (0, 0) on every call, so changing the returned point has no effect on
		// later calls.
		return new Point();
	}

	@Override
	public void convertScreenCoordinates(int ignore1, int ignore2,
			Point3d ignore3) {
	}

	@Override
	public void getDirection(Tuple3d ignore) {
	}

	@Override
	public void setBackClipDistance(double ignore) {
	}

	@Override
	public void setFieldOfView(double ignore) {
	}

	@Override
	public void setFrontClipDistance(double ignore) {
	}

	@Override
	public void getLeftVector(Tuple3d ignore) {
	}

	@Override
	public void getPickDirection(Tuple3d ignore1, int ignore2, int ignore3) {
	}

	@Override
	public void getPosition(Tuple3d ignore) {
	}

	@Override
	public void getUpVector(Tuple3d ignore) {
	}


}
