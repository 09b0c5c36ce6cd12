/*
 * Cuts the first operand with prisms that extend from the second operand's faces along +z. Both
 * overloads pass the UP vector to the shared helpers in DifferenceExtrusion.
 */
package com.renlerex.sae.geometry;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;

public class DifferenceUp extends DifferenceExtrusion
{
	private static final long serialVersionUID = 3906646423020647481L;

	private static final Vector3d UP = new Vector3d(0.0, 0.0, 1.0);

	@Override
	public GeometryArray operate(GeometryArray geomC1, GeometryArray geomC2, Transform3D t2)
	{
		return createShapeExtrusion(geomC1, geomC2, t2, UP);
	}
	
	@Override
	public PolygonBrep operate(PolygonBrep geomC1, PolygonBrep geomC2)
	{
		return directionalDifference(geomC1, geomC2, UP);
	}
}
