/*
 * Holds an angle about one coordinate axis, identified by X, Y or Z. The angle is always stored in
 * radians.
 */
package com.renlerex.sae.geometry;

import java.io.Serializable;

public class Rotation implements Serializable {

	static final long serialVersionUID = -513601198666879401L;

	public final static int X = 0;
	public final static int Y = 1;
	public final static int Z = 2;
	public final static double radiansToDegreesCoeff = 180 /Math.PI;

	public int axis;
	public double rotation; //rotation is stored in radians !!

	public Rotation( int axis, double rotation, boolean isDegrees ) {
		this.axis = axis;
		if ( isDegrees ) {
			// Dividing by 180/π converts degrees to radians; for example, 90 becomes about 1.5708.
			this.rotation = rotation/radiansToDegreesCoeff;
		} else {
			this.rotation = rotation;
		}
	}

	public Rotation( int axis, double rotation ) {
		this( axis, rotation, false );
	}

}
