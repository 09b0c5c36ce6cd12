/*
 * Restricts a polygon to exactly four outer vertices. The count is checked in both contour-taking
 * constructors and before any outer contour is replaced, and a RuntimeException is thrown
 * otherwise.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sai.geometry.IQuad;

import java.util.List;

public class Quad extends Polygon implements IQuad {

	static final long serialVersionUID = 1960238479448289244L;


	public Quad() {}


	public Quad( final Point[] outerContour ) {
		super( outerContour );

		// This check runs only after the superclass constructor has received the contour, because
		// super must come first; a null array fails here with a NullPointerException.
		if ( outerContour.length != 4 ) {
			throw new RuntimeException("Illegal vertex count: A Quad must have exactly 4 vertices!");
		}
	}


	public Quad( final Point[] outerContour, final List holes ) {
		super( outerContour, holes );

		if ( outerContour.length != 4 ) {
			throw new RuntimeException("Illegal vertex count: A Quad must have exactly 4 vertices!");
		}
	}


	public void setOuterContour( Point[] outerContour ) {

		// Checking before delegating leaves the current contour untouched when the count is wrong.
		if ( outerContour.length != 4 ) {
			throw new RuntimeException("Illegal vertex count: A Quad must have exactly 4 vertices!");
		}
		super.setOuterContour( outerContour );
	}
}
