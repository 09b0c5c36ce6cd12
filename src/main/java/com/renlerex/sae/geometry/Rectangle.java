/*
 * Builds a four-corner polygon from one corner point and two edge vectors.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sai.geometry.IRectangle;
import com.renlerex.sai.geometry.IVector;

public class Rectangle extends Polygon implements IRectangle {

	static final long serialVersionUID = 7942164874089481796L;


	public Rectangle() {
	}


	public Rectangle( IVector lowerLeft, IVector baseVector, IVector sideVector ) {
		set( lowerLeft, baseVector, sideVector );
	}


	/**
	 * Sets the outer contour from a corner point and the two side vectors.
	 */
	public void set( IVector lowerLeft, IVector baseVector, IVector sideVector ) {
		// The inputs are copied into new Points, so the caller's vectors are never modified. The
		// corners run in order: p2 = p1 + base, p3 = p2 + side, p4 = p3 - base. For example,
		// (0,0,0), base (2,0,0) and side (0,1,0) give (0,0,0), (2,0,0), (2,1,0), (0,1,0).
		// Non-perpendicular vectors give a parallelogram.
		Point p1 = new Point(lowerLeft.x(),lowerLeft.y(),lowerLeft.z());
		Point base = new Point(baseVector.x(),baseVector.y(),baseVector.z());
		Point baseOrtho = new Point(sideVector.x(),sideVector.y(),sideVector.z());
		Point p2 = new Point(p1);
		p2.add(base);
		Point p3 = new Point(p2);
		p3.add(baseOrtho);
		Point p4 = new Point(p3);
		p4.sub(base);
		Point[] pts = {p1, p2, p3, p4};
		setOuterContour(pts);
	}

}
